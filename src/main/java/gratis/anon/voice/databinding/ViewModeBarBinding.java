/*
 * Binds the mode bar's button and status text to fields. Unlike the screen bindings, inflate
 * always attaches the layout's contents to the given parent and binds against that parent, so
 * getRoot returns the container rather than a separately inflated root.
 */
package gratis.anon.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import gratis.anon.voice.R;

public final class ViewModeBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButton modeButton;

  @NonNull
  public final TextView modeStatus;

  private ViewModeBarBinding(@NonNull View rootView, @NonNull MaterialButton modeButton,
      @NonNull TextView modeStatus) {
    this.rootView = rootView;
    this.modeButton = modeButton;
    this.modeStatus = modeStatus;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewModeBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation alone does not stop a null, so this check fails fast with a message naming
    // the argument before inflation runs.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument inflate attaches the views to parent because parent is not null, which is
    // why bind receives parent rather than the return value.
    inflater.inflate(R.layout.view_mode_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewModeBarBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.modeButton;
      MaterialButton modeButton = ViewBindings.findChildViewById(rootView, id);
      if (modeButton == null) {
        break missingId;
      }

      id = R.id.modeStatus;
      TextView modeStatus = ViewBindings.findChildViewById(rootView, id);
      if (modeStatus == null) {
        break missingId;
      }

      // rootView is kept as a plain View with no cast, so any container type works as the root.
      return new ViewModeBarBinding(rootView, modeButton, modeStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
