/*
 * Shows an alarm's time and title in a window that can appear over the lock screen, then routes a
 * tap either into the intro flow or away. onCreate sets the window behaviour before inflating the
 * layout and reads the item bundle once into a field. onClick forwards that same bundle unchanged.
 * Both clickable views share one listener, so the view id decides the action.
 */
package net.selreren.android.cgntvlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Alarm popup over the lock screen. AlarmReceiver starts it with the alarm's extras under "item"
 * (NOTIID, strTime, strTitle, index). A tap on the programme opens IntroActivity with the same
 * item, as the notification does; the close button only closes the popup.
 */
public class PopupActivity extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate and reused on a tap. The starting intent must carry "item", because its
     * getString calls run without a null check.
     */
    private Bundle item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown over the keyguard with the screen turned on. From API 27 the activity calls
        // replace the window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        setContentView(R.layout.activity_popup);

        item = getIntent().getBundleExtra("item");
        ((TextView) findViewById(R.id.tvPopupTime)).setText(getString(R.string.popup_start, item.getString("strTime")));
        ((TextView) findViewById(R.id.tvPopupTitle)).setText(item.getString("strTitle"));

        findViewById(R.id.popupContent).setOnClickListener(this);
        findViewById(R.id.btnPopupClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the two registered ones falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.popupContent:
                // IntroActivity reads "index" from the item, so MainActivity opens on that channel.
                Intent intent = new Intent(this, IntroActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
                // Finishing right after the start removes the popup from the back stack, so going
                // back from the intro does not return to it.
                finish();
                break;
            case R.id.btnPopupClose:
                finish();
                break;
            default:
                break;
        }
    }
}
