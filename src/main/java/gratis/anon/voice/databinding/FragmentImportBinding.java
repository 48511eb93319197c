/*
 * Holds typed references to the import screen's views: the pick and share buttons, the ModeBar and
 * the status text. inflate creates the tree from R.layout.fragment_import and passes it to bind.
 * bind resolves every child before it builds the holder, so a returned binding never has an unset
 * field. The caller keeps the binding and uses getRoot as the screen's view.
 */
package gratis.anon.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import gratis.anon.voice.ModeBar;
import gratis.anon.voice.R;

public final class FragmentImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnPick;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final ModeBar modeBar;

  @NonNull
  public final TextView status;

  private FragmentImportBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnPick,
      @NonNull MaterialButton btnShare, @NonNull ModeBar modeBar, @NonNull TextView status) {
    this.rootView = rootView;
    this.btnPick = btnPick;
    this.btnShare = btnShare;
    this.modeBar = modeBar;
    this.status = status;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImportBinding inflate(@NonNull LayoutInflater inflater) {
    // Form with no parent: the root receives no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false only sizes the root from the parent's layout
    // parameters; the manual addView below does the attaching, and it throws NullPointerException
    // if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.fragment_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImportBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btnPick;
      MaterialButton btnPick = ViewBindings.findChildViewById(rootView, id);
      if (btnPick == null) {
        break missingId;
      }

      id = R.id.btnShare;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.modeBar;
      // The lookup's result is cast to ModeBar on assignment, so a view of another class under
      // R.id.modeBar would throw ClassCastException rather than break out.
      ModeBar modeBar = ViewBindings.findChildViewById(rootView, id);
      if (modeBar == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // Assumes the layout root is a LinearLayout; otherwise this cast throws ClassCastException.
      return new FragmentImportBinding((LinearLayout) rootView, btnPick, btnShare, modeBar, status);
    }
    // id is left at the lookup that failed; for example, if btnPick and btnShare are found but
    // modeBar is not, the message names R.id.modeBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
