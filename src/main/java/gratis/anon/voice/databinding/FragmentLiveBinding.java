/*
 * Collects the live screen's controls into one holder: the start button, the ModeBar, a RadioGroup
 * with the routeAuto, routeBt and routePhone buttons, and a status line. inflate builds the tree
 * from R.layout.fragment_live, optionally attaches it, and then calls bind. bind looks up all
 * seven children before it calls the constructor, so a caller either gets every field filled or
 * gets an exception naming the first child it could not find.
 */
package gratis.anon.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import gratis.anon.voice.ModeBar;
import gratis.anon.voice.R;

public final class FragmentLiveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final ModeBar modeBar;

  @NonNull
  public final RadioButton routeAuto;

  @NonNull
  public final RadioButton routeBt;

  @NonNull
  public final RadioGroup routeGroup;

  @NonNull
  public final RadioButton routePhone;

  @NonNull
  public final TextView status;

  private FragmentLiveBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnStart,
      @NonNull ModeBar modeBar, @NonNull RadioButton routeAuto, @NonNull RadioButton routeBt,
      @NonNull RadioGroup routeGroup, @NonNull RadioButton routePhone, @NonNull TextView status) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.modeBar = modeBar;
    this.routeAuto = routeAuto;
    this.routeBt = routeBt;
    this.routeGroup = routeGroup;
    this.routePhone = routePhone;
    this.status = status;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is laid out with its own parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that attaching can be done explicitly below; with
    // attachToParent true, parent must not be null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btnStart;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.modeBar;
      ModeBar modeBar = ViewBindings.findChildViewById(rootView, id);
      if (modeBar == null) {
        break missingId;
      }

      // The lookups run in a fixed order, and only the first failure is reported: if both
      // routeAuto and status were missing, the message would name routeAuto.
      id = R.id.routeAuto;
      RadioButton routeAuto = ViewBindings.findChildViewById(rootView, id);
      if (routeAuto == null) {
        break missingId;
      }

      id = R.id.routeBt;
      RadioButton routeBt = ViewBindings.findChildViewById(rootView, id);
      if (routeBt == null) {
        break missingId;
      }

      // The group is looked up on its own, not found through its buttons; each lookup searches the
      // whole tree under rootView, so the buttons are found whatever their nesting.
      id = R.id.routeGroup;
      RadioGroup routeGroup = ViewBindings.findChildViewById(rootView, id);
      if (routeGroup == null) {
        break missingId;
      }

      id = R.id.routePhone;
      RadioButton routePhone = ViewBindings.findChildViewById(rootView, id);
      if (routePhone == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, or it throws ClassCastException.
      return new FragmentLiveBinding((LinearLayout) rootView, btnStart, modeBar, routeAuto, routeBt,
          routeGroup, routePhone, status);
    }
    // id holds the last identifier tried, which is the missing one, since every success moves on
    // to the next assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
