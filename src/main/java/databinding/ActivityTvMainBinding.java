/*
 * Wraps the inflated TV main layout in an object whose fields hold its seven required child views:
 * two schedule buttons, an overlay, the horizontal schedule list and three text views. Both
 * inflate overloads funnel into bind, which checks the ids in a fixed order and builds the object
 * only after all of them resolve. A missing view turns into a NullPointerException naming its
 * resource id, so callers never see a partly filled binding. The root is kept privately and
 * exposed only through getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import it.sephiroth.android.library.widget.HListView;
import net.selreren.android.cgntvlive.R;

/**
 * Typed handles to the id'd views of R.layout.activity_tv_main. Every field is non-null because
 * instances come only from bind, which throws before construction if any view is absent.
 */
public final class ActivityTvMainBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnScheduleNext;

  @NonNull
  public final Button btnSchedulePre;

  @NonNull
  public final RelativeLayout overlayLayout;

  /**
   * The layout declares HListView by its fully qualified name, as act_main does.
   */
  @NonNull
  public final HListView scheduleList;

  @NonNull
  public final TextView tvNoSchedule;

  @NonNull
  public final TextView tvNotice;

  @NonNull
  public final TextView tvScheduleDate;

  private ActivityTvMainBinding(@NonNull RelativeLayout rootView, @NonNull Button btnScheduleNext,
      @NonNull Button btnSchedulePre, @NonNull RelativeLayout overlayLayout,
      @NonNull HListView scheduleList, @NonNull TextView tvNoSchedule, @NonNull TextView tvNotice,
      @NonNull TextView tvScheduleDate) {
    this.rootView = rootView;
    this.btnScheduleNext = btnScheduleNext;
    this.btnSchedulePre = btnSchedulePre;
    this.overlayLayout = overlayLayout;
    this.scheduleList = scheduleList;
    this.tvNoSchedule = tvNoSchedule;
    this.tvNotice = tvNotice;
    this.tvScheduleDate = tvScheduleDate;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with a null parent and no attach, which leaves the root detached.
   */
  @NonNull
  public static ActivityTvMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTvMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach argument is always false here, so inflate hands back the layout root itself
    // rather than the parent. The parent only lends layout params, and the attaching is done
    // explicitly below.
    View root = inflater.inflate(R.layout.activity_tv_main, parent, false);
    // A null parent combined with attachToParent true fails with NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTvMainBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    missingId: {
      id = R.id.btnScheduleNext;
      Button btnScheduleNext = ViewBindings.findChildViewById(rootView, id);
      if (btnScheduleNext == null) {
        break missingId;
      }

      id = R.id.btnSchedulePre;
      Button btnSchedulePre = ViewBindings.findChildViewById(rootView, id);
      if (btnSchedulePre == null) {
        break missingId;
      }

      id = R.id.overlayLayout;
      RelativeLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      // The generic lookup is assigned to HListView, so a view of some other class under this id
      // throws ClassCastException here rather than returning null.
      id = R.id.scheduleList;
      HListView scheduleList = ViewBindings.findChildViewById(rootView, id);
      if (scheduleList == null) {
        break missingId;
      }

      id = R.id.tvNoSchedule;
      TextView tvNoSchedule = ViewBindings.findChildViewById(rootView, id);
      if (tvNoSchedule == null) {
        break missingId;
      }

      id = R.id.tvNotice;
      TextView tvNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvNotice == null) {
        break missingId;
      }

      id = R.id.tvScheduleDate;
      TextView tvScheduleDate = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleDate == null) {
        break missingId;
      }

      // Reached only when every one of the seven views resolved. The cast requires the layout's
      // root element to be a RelativeLayout.
      return new ActivityTvMainBinding((RelativeLayout) rootView, btnScheduleNext,
          btnSchedulePre, overlayLayout, scheduleList, tvNoSchedule, tvNotice, tvScheduleDate);
    }
    // The break leaves id at the first failing lookup, so with several views absent the message
    // names only the earliest in the check order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
