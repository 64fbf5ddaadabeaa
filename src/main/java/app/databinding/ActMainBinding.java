/*
 * Holds typed references to the views of the act_main layout. inflate builds the view tree from
 * R.layout.act_main, optionally adds it to a parent, and passes the root to bind. bind looks up 55
 * required children by id in a fixed order. It either builds the holder through the private
 * constructor or throws an exception naming the first id it could not find. Every field is final
 * and set once, so a binding never changes after bind returns it. The root must be a
 * RelativeLayout, because bind casts it to one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import it.sephiroth.android.library.widget.HListView;
import net.selreren.android.cgntvlive.R;

/**
 * Every public field is the descendant that bind found under the matching id. None of them is null
 * after construction, because bind throws instead of passing on a missing view.
 */
public final class ActMainBinding {
  /**
   * Kept private and returned by getRoot. It is the same object that was given to bind, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomBtnLayout;

  @NonNull
  public final Button btn3GOn;

  @NonNull
  public final Button btnAudio;

  /**
   * Despite its btn prefix, this is a LinearLayout. The layout must put this id on a LinearLayout
   * or a subclass, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final LinearLayout btnChannel;

  @NonNull
  public final Button btnFaceBook;

  @NonNull
  public final Button btnFondant;

  @NonNull
  public final Button btnLock;

  @NonNull
  public final Button btnMWeb;

  @NonNull
  public final Button btnMute;

  @NonNull
  public final Button btnPlay;

  /**
   * Also a LinearLayout rather than a Button, under the same rule as btnChannel.
   */
  @NonNull
  public final LinearLayout btnReplay;

  /**
   * A LinearLayout like btnChannel, so the layout must declare this id on a LinearLayout or a
   * subclass.
   */
  @NonNull
  public final LinearLayout btnSchedule;

  @NonNull
  public final Button btnScheduleNext;

  @NonNull
  public final Button btnSchedulePre;

  /**
   * A LinearLayout under the same type rule as the other btn-named containers.
   */
  @NonNull
  public final LinearLayout btnSetup;

  @NonNull
  public final Button btnSupportARS;

  @NonNull
  public final Button btnSupportClose;

  @NonNull
  public final Button btnSupportInfo;

  @NonNull
  public final Button btnSupportOk;

  @NonNull
  public final Button btnUnLock;

  @NonNull
  public final Button btnView1;

  @NonNull
  public final Button btnView2;

  @NonNull
  public final Button btnView3;

  @NonNull
  public final Button btnYouTube;

  /**
   * Bound from the id fragment_container, the only id here written with an underscore. The field
   * uses the camel-case form, so a search of the layout XML must use the underscore spelling.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView imgSupport;

  /**
   * Typed as RelativeLayout, so the layout element with this id must be a RelativeLayout or a
   * subclass.
   */
  @NonNull
  public final RelativeLayout layoutControl;

  @NonNull
  public final LinearLayout layoutFondant;

  @NonNull
  public final LinearLayout linearChannel;

  @NonNull
  public final LinearLayout linearLayCall;

  @NonNull
  public final LinearLayout linearLayMail;

  @NonNull
  public final LinearLayout linearReplay;

  @NonNull
  public final LinearLayout linearSchedule;

  @NonNull
  public final LinearLayout linearSetup;

  @NonNull
  public final LinearLayout linearVolume;

  /**
   * Uses the HListView class from the it.sephiroth library. A view of another class under this id
   * fails when bind assigns it.
   */
  @NonNull
  public final HListView lvChannel;

  @NonNull
  public final HListView lvSchedule;

  @NonNull
  public final RelativeLayout noticeBar;

  @NonNull
  public final RelativeLayout relativeSupport;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvFondant;

  @NonNull
  public final TextView tvNoChannel;

  @NonNull
  public final TextView tvNoSchedule;

  @NonNull
  public final TextView tvNoticeTitle;

  @NonNull
  public final TextView tvOnOff;

  @NonNull
  public final TextView tvOutInfo;

  @NonNull
  public final TextView tvOutInfoKR;

  @NonNull
  public final TextView tvReplay;

  @NonNull
  public final TextView tvScheduleDate;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVolume;

  @NonNull
  public final TextView tvYouTube;

  /**
   * Stores each argument as given, with no null checks of its own. The non-null guarantee comes
   * from bind, its only caller. Many parameters share a type, so swapping two in the call at the
   * end of bind would still compile but bind the wrong views. Adding a view needs a field, a
   * parameter here and a lookup in bind, kept in the same order.
   */
  private ActMainBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bottomBtnLayout,
      @NonNull Button btn3GOn, @NonNull Button btnAudio, @NonNull LinearLayout btnChannel,
      @NonNull Button btnFaceBook, @NonNull Button btnFondant, @NonNull Button btnLock,
      @NonNull Button btnMWeb, @NonNull Button btnMute, @NonNull Button btnPlay,
      @NonNull LinearLayout btnReplay, @NonNull LinearLayout btnSchedule,
      @NonNull Button btnScheduleNext, @NonNull Button btnSchedulePre, @NonNull LinearLayout btnSetup,
      @NonNull Button btnSupportARS, @NonNull Button btnSupportClose, @NonNull Button btnSupportInfo,
      @NonNull Button btnSupportOk, @NonNull Button btnUnLock, @NonNull Button btnView1,
      @NonNull Button btnView2, @NonNull Button btnView3, @NonNull Button btnYouTube,
      @NonNull FrameLayout fragmentContainer, @NonNull ImageView imgSupport,
      @NonNull RelativeLayout layoutControl, @NonNull LinearLayout layoutFondant,
      @NonNull LinearLayout linearChannel, @NonNull LinearLayout linearLayCall,
      @NonNull LinearLayout linearLayMail, @NonNull LinearLayout linearReplay,
      @NonNull LinearLayout linearSchedule, @NonNull LinearLayout linearSetup,
      @NonNull LinearLayout linearVolume, @NonNull HListView lvChannel,
      @NonNull HListView lvSchedule, @NonNull RelativeLayout noticeBar,
      @NonNull RelativeLayout relativeSupport, @NonNull TextView textView1,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView tvDate,
      @NonNull TextView tvFondant, @NonNull TextView tvNoChannel, @NonNull TextView tvNoSchedule,
      @NonNull TextView tvNoticeTitle, @NonNull TextView tvOnOff, @NonNull TextView tvOutInfo,
      @NonNull TextView tvOutInfoKR, @NonNull TextView tvReplay,
      @NonNull TextView tvScheduleDate, @NonNull TextView tvTitle,
      @NonNull TextView tvVolume, @NonNull TextView tvYouTube) {
    this.rootView = rootView;
    this.bottomBtnLayout = bottomBtnLayout;
    this.btn3GOn = btn3GOn;
    this.btnAudio = btnAudio;
    this.btnChannel = btnChannel;
    this.btnFaceBook = btnFaceBook;
    this.btnFondant = btnFondant;
    this.btnLock = btnLock;
    this.btnMWeb = btnMWeb;
    this.btnMute = btnMute;
    this.btnPlay = btnPlay;
    this.btnReplay = btnReplay;
    this.btnSchedule = btnSchedule;
    this.btnScheduleNext = btnScheduleNext;
    this.btnSchedulePre = btnSchedulePre;
    this.btnSetup = btnSetup;
    this.btnSupportARS = btnSupportARS;
    this.btnSupportClose = btnSupportClose;
    this.btnSupportInfo = btnSupportInfo;
    this.btnSupportOk = btnSupportOk;
    this.btnUnLock = btnUnLock;
    this.btnView1 = btnView1;
    this.btnView2 = btnView2;
    this.btnView3 = btnView3;
    this.btnYouTube = btnYouTube;
    this.fragmentContainer = fragmentContainer;
    this.imgSupport = imgSupport;
    this.layoutControl = layoutControl;
    this.layoutFondant = layoutFondant;
    this.linearChannel = linearChannel;
    this.linearLayCall = linearLayCall;
    this.linearLayMail = linearLayMail;
    this.linearReplay = linearReplay;
    this.linearSchedule = linearSchedule;
    this.linearSetup = linearSetup;
    this.linearVolume = linearVolume;
    this.lvChannel = lvChannel;
    this.lvSchedule = lvSchedule;
    this.noticeBar = noticeBar;
    this.relativeSupport = relativeSupport;
    this.textView1 = textView1;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.tvDate = tvDate;
    this.tvFondant = tvFondant;
    this.tvNoChannel = tvNoChannel;
    this.tvNoSchedule = tvNoSchedule;
    this.tvNoticeTitle = tvNoticeTitle;
    this.tvOnOff = tvOnOff;
    this.tvOutInfo = tvOutInfo;
    this.tvOutInfoKR = tvOutInfoKR;
    this.tvReplay = tvReplay;
    this.tvScheduleDate = tvScheduleDate;
    this.tvTitle = tvTitle;
    this.tvVolume = tvVolume;
    this.tvYouTube = tvYouTube;
  }

  /**
   * Returns the top of the bound tree, the object handed to bind. It is the same whether or not
   * inflate attached it to a parent.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the layout params of the root element are not
   * resolved against any container. The caller must add getRoot to the screen itself.
   */
  @NonNull
  public static ActMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or the addView call throws a
   * NullPointerException.
   */
  @NonNull
  public static ActMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passes parent so that the root gets layout params suited to it, but passes false so that the
    // inflater returns the inflated root. With true, LayoutInflater would return parent instead,
    // and bind would search from parent and cast it.
    View root = inflater.inflate(R.layout.act_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attachment. So if a view is missing, the exception comes after the root
    // has already been added to parent.
    return bind(root);
  }

  /**
   * Searches the children of rootView for each id using ViewBindings.findChildViewById. Each
   * lookup's result is cast to the type of its local variable. Example: if every view except
   * btnMute is present, the first eight lookups succeed. The ninth lookup sets id to R.id.btnMute,
   * finds nothing and breaks out of the block, and the message names that id.
   */
  @NonNull
  public static ActMainBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    // Using a labelled block instead of a throw after every check gives all 55 lookups one shared
    // failure path. Code after the block runs only when a break fires, because the path where
    // every lookup succeeds returns from inside the block.
    missingId: {
      // Lookups run in the same order as the constructor parameters. Only the first missing view
      // is reported, even if several are absent.
      id = R.id.bottomBtnLayout;
      LinearLayout bottomBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomBtnLayout == null) {
        break missingId;
      }

      id = R.id.btn3GOn;
      Button btn3GOn = ViewBindings.findChildViewById(rootView, id);
      if (btn3GOn == null) {
        break missingId;
      }

      id = R.id.btnAudio;
      Button btnAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnAudio == null) {
        break missingId;
      }

      id = R.id.btnChannel;
      LinearLayout btnChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnChannel == null) {
        break missingId;
      }

      id = R.id.btnFaceBook;
      Button btnFaceBook = ViewBindings.findChildViewById(rootView, id);
      if (btnFaceBook == null) {
        break missingId;
      }

      id = R.id.btnFondant;
      Button btnFondant = ViewBindings.findChildViewById(rootView, id);
      if (btnFondant == null) {
        break missingId;
      }

      id = R.id.btnLock;
      Button btnLock = ViewBindings.findChildViewById(rootView, id);
      if (btnLock == null) {
        break missingId;
      }

      id = R.id.btnMWeb;
      Button btnMWeb = ViewBindings.findChildViewById(rootView, id);
      if (btnMWeb == null) {
        break missingId;
      }

      id = R.id.btnMute;
      Button btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      Button btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnReplay;
      LinearLayout btnReplay = ViewBindings.findChildViewById(rootView, id);
      if (btnReplay == null) {
        break missingId;
      }

      id = R.id.btnSchedule;
      LinearLayout btnSchedule = ViewBindings.findChildViewById(rootView, id);
      if (btnSchedule == null) {
        break missingId;
      }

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

      id = R.id.btnSetup;
      LinearLayout btnSetup = ViewBindings.findChildViewById(rootView, id);
      if (btnSetup == null) {
        break missingId;
      }

      id = R.id.btnSupportARS;
      Button btnSupportARS = ViewBindings.findChildViewById(rootView, id);
      if (btnSupportARS == null) {
        break missingId;
      }

      id = R.id.btnSupportClose;
      Button btnSupportClose = ViewBindings.findChildViewById(rootView, id);
      if (btnSupportClose == null) {
        break missingId;
      }

      id = R.id.btnSupportInfo;
      Button btnSupportInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnSupportInfo == null) {
        break missingId;
      }

      id = R.id.btnSupportOk;
      Button btnSupportOk = ViewBindings.findChildViewById(rootView, id);
      if (btnSupportOk == null) {
        break missingId;
      }

      id = R.id.btnUnLock;
      Button btnUnLock = ViewBindings.findChildViewById(rootView, id);
      if (btnUnLock == null) {
        break missingId;
      }

      id = R.id.btnView1;
      Button btnView1 = ViewBindings.findChildViewById(rootView, id);
      if (btnView1 == null) {
        break missingId;
      }

      id = R.id.btnView2;
      Button btnView2 = ViewBindings.findChildViewById(rootView, id);
      if (btnView2 == null) {
        break missingId;
      }

      id = R.id.btnView3;
      Button btnView3 = ViewBindings.findChildViewById(rootView, id);
      if (btnView3 == null) {
        break missingId;
      }

      id = R.id.btnYouTube;
      Button btnYouTube = ViewBindings.findChildViewById(rootView, id);
      if (btnYouTube == null) {
        break missingId;
      }

      // The one lookup whose id spelling differs from its variable name. Renaming the id in the
      // layout means changing this R.id reference, while the field name stays as it is.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.imgSupport;
      ImageView imgSupport = ViewBindings.findChildViewById(rootView, id);
      if (imgSupport == null) {
        break missingId;
      }

      id = R.id.layoutControl;
      RelativeLayout layoutControl = ViewBindings.findChildViewById(rootView, id);
      if (layoutControl == null) {
        break missingId;
      }

      id = R.id.layoutFondant;
      LinearLayout layoutFondant = ViewBindings.findChildViewById(rootView, id);
      if (layoutFondant == null) {
        break missingId;
      }

      id = R.id.linearChannel;
      LinearLayout linearChannel = ViewBindings.findChildViewById(rootView, id);
      if (linearChannel == null) {
        break missingId;
      }

      id = R.id.linearLayCall;
      LinearLayout linearLayCall = ViewBindings.findChildViewById(rootView, id);
      if (linearLayCall == null) {
        break missingId;
      }

      id = R.id.linearLayMail;
      LinearLayout linearLayMail = ViewBindings.findChildViewById(rootView, id);
      if (linearLayMail == null) {
        break missingId;
      }

      id = R.id.linearReplay;
      LinearLayout linearReplay = ViewBindings.findChildViewById(rootView, id);
      if (linearReplay == null) {
        break missingId;
      }

      id = R.id.linearSchedule;
      LinearLayout linearSchedule = ViewBindings.findChildViewById(rootView, id);
      if (linearSchedule == null) {
        break missingId;
      }

      id = R.id.linearSetup;
      LinearLayout linearSetup = ViewBindings.findChildViewById(rootView, id);
      if (linearSetup == null) {
        break missingId;
      }

      id = R.id.linearVolume;
      LinearLayout linearVolume = ViewBindings.findChildViewById(rootView, id);
      if (linearVolume == null) {
        break missingId;
      }

      // The cast to HListView happens on this assignment. A plain ListView under this id would
      // fail here with a ClassCastException, not with the missing-view exception below.
      id = R.id.lvChannel;
      HListView lvChannel = ViewBindings.findChildViewById(rootView, id);
      if (lvChannel == null) {
        break missingId;
      }

      id = R.id.lvSchedule;
      HListView lvSchedule = ViewBindings.findChildViewById(rootView, id);
      if (lvSchedule == null) {
        break missingId;
      }

      id = R.id.noticeBar;
      RelativeLayout noticeBar = ViewBindings.findChildViewById(rootView, id);
      if (noticeBar == null) {
        break missingId;
      }

      id = R.id.relativeSupport;
      RelativeLayout relativeSupport = ViewBindings.findChildViewById(rootView, id);
      if (relativeSupport == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvFondant;
      TextView tvFondant = ViewBindings.findChildViewById(rootView, id);
      if (tvFondant == null) {
        break missingId;
      }

      id = R.id.tvNoChannel;
      TextView tvNoChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvNoChannel == null) {
        break missingId;
      }

      id = R.id.tvNoSchedule;
      TextView tvNoSchedule = ViewBindings.findChildViewById(rootView, id);
      if (tvNoSchedule == null) {
        break missingId;
      }

      id = R.id.tvNoticeTitle;
      TextView tvNoticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNoticeTitle == null) {
        break missingId;
      }

      id = R.id.tvOnOff;
      TextView tvOnOff = ViewBindings.findChildViewById(rootView, id);
      if (tvOnOff == null) {
        break missingId;
      }

      id = R.id.tvOutInfo;
      TextView tvOutInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvOutInfo == null) {
        break missingId;
      }

      id = R.id.tvOutInfoKR;
      TextView tvOutInfoKR = ViewBindings.findChildViewById(rootView, id);
      if (tvOutInfoKR == null) {
        break missingId;
      }

      id = R.id.tvReplay;
      TextView tvReplay = ViewBindings.findChildViewById(rootView, id);
      if (tvReplay == null) {
        break missingId;
      }

      id = R.id.tvScheduleDate;
      TextView tvScheduleDate = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleDate == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVolume;
      TextView tvVolume = ViewBindings.findChildViewById(rootView, id);
      if (tvVolume == null) {
        break missingId;
      }

      // The last lookup. Only when it succeeds are all 55 child views known to be present.
      id = R.id.tvYouTube;
      TextView tvYouTube = ViewBindings.findChildViewById(rootView, id);
      if (tvYouTube == null) {
        break missingId;
      }

      // The cast of rootView happens only here. A root that is not a RelativeLayout passes every
      // lookup and then fails with a ClassCastException instead of the missing-view message. The
      // arguments must follow the constructor's parameter order exactly.
      return new ActMainBinding((RelativeLayout) rootView, bottomBtnLayout, btn3GOn, btnAudio,
          btnChannel, btnFaceBook, btnFondant, btnLock, btnMWeb, btnMute, btnPlay, btnReplay,
          btnSchedule, btnScheduleNext, btnSchedulePre, btnSetup, btnSupportARS, btnSupportClose,
          btnSupportInfo, btnSupportOk, btnUnLock, btnView1, btnView2, btnView3, btnYouTube,
          fragmentContainer, imgSupport, layoutControl, layoutFondant, linearChannel, linearLayCall,
          linearLayMail, linearReplay, linearSchedule, linearSetup, linearVolume, lvChannel,
          lvSchedule, noticeBar, relativeSupport, textView1, textView4, textView5, tvDate,
          tvFondant, tvNoChannel, tvNoSchedule, tvNoticeTitle, tvOnOff, tvOutInfo, tvOutInfoKR,
          tvReplay, tvScheduleDate, tvTitle, tvVolume, tvYouTube);
    }
    // Reached only through a break, with id holding the failed lookup. getResourceName turns the
    // number into a name of the form package:id/btnMute. It throws Resources.NotFoundException if
    // rootView's resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller gets either a fully populated binding or an exception, never a
    // null, which matches the @NonNull return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
