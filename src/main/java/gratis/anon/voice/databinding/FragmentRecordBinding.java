/*
 * Holds typed references to the record screen's views: the record and share buttons, the ModeBar
 * and the status text. inflate builds the tree from R.layout.fragment_record, attaches it only
 * when asked, and passes it to bind. bind resolves every child before it constructs the holder, so
 * callers never see a binding with an unset field. getRoot returns the LinearLayout that serves as
 * the screen's view.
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

public final class FragmentRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRecord;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final ModeBar modeBar;

  @NonNull
  public final TextView status;

  private FragmentRecordBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnRecord,
      @NonNull MaterialButton btnShare, @NonNull ModeBar modeBar, @NonNull TextView status) {
    this.rootView = rootView;
    this.btnRecord = btnRecord;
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
  public static FragmentRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root keeps its own layout parameters and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; the explicit addView attaches, so
    // attachToParent true together with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Children are resolved in a fixed order, btnRecord first, and the first one missing stops
      // the search.
      id = R.id.btnRecord;
      MaterialButton btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btnShare;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.modeBar;
      // The result is cast to ModeBar on assignment, so a view of another class under that id
      // throws ClassCastException instead of taking the missing-view path.
      ModeBar modeBar = ViewBindings.findChildViewById(rootView, id);
      if (modeBar == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; any other type throws ClassCastException.
      return new FragmentRecordBinding((LinearLayout) rootView, btnRecord, btnShare, modeBar,
          status);
    }
    // id still holds the identifier that failed; for example, a missing status view produces a
    // message with the resource name of R.id.status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
