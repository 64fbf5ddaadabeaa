/*
 * Wraps the inflated TV intro layout in an object whose fields hold its five required child views.
 * Callers either use an inflate overload or pass an already inflated root to bind. Both paths end
 * in bind, which looks up each id in turn and calls the private constructor only when every lookup
 * succeeded. The root itself is kept privately and handed out through getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.selreren.android.cgntvlive.R;

/**
 * Typed handles to the id'd views of R.layout.activity_tv_intro. Every field is non-null because
 * instances come only from bind, which throws before construction if any view is absent.
 */
public final class ActivityTvIntroBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageAd;

  @NonNull
  public final RelativeLayout layoutAd;

  @NonNull
  public final RelativeLayout layoutClose;

  @NonNull
  public final RelativeLayout layoutNotSee;

  @NonNull
  public final ProgressBar progress;

  private ActivityTvIntroBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageAd,
      @NonNull RelativeLayout layoutAd, @NonNull RelativeLayout layoutClose,
      @NonNull RelativeLayout layoutNotSee, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.imageAd = imageAd;
    this.layoutAd = layoutAd;
    this.layoutClose = layoutClose;
    this.layoutNotSee = layoutNotSee;
    this.progress = progress;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload for a root with no container: it is the same as passing null and false.
   */
  @NonNull
  public static ActivityTvIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTvIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false, so the call returns the layout's own root rather than the
    // parent, and then attaches by hand. The parent is still passed so it can supply the root's
    // layout params.
    View root = inflater.inflate(R.layout.activity_tv_intro, parent, false);
    // Passing attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTvIntroBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    missingId: {
      id = R.id.imageAd;
      ImageView imageAd = ViewBindings.findChildViewById(rootView, id);
      if (imageAd == null) {
        break missingId;
      }

      id = R.id.layoutAd;
      RelativeLayout layoutAd = ViewBindings.findChildViewById(rootView, id);
      if (layoutAd == null) {
        break missingId;
      }

      id = R.id.layoutClose;
      RelativeLayout layoutClose = ViewBindings.findChildViewById(rootView, id);
      if (layoutClose == null) {
        break missingId;
      }

      id = R.id.layoutNotSee;
      RelativeLayout layoutNotSee = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotSee == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Reached only when all five views were found. The cast requires the layout's root to be a
      // RelativeLayout.
      return new ActivityTvIntroBinding((RelativeLayout) rootView, imageAd, layoutAd, layoutClose,
          layoutNotSee, progress);
    }
    // Only the first missing id in check order is reported. For example, a layout lacking both
    // imageAd and progress names imageAd.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
