/*
 * Shows and changes an FM frequency, held in tenths of a megahertz in the activity's shared currFM
 * field, and sends each accepted value to the connected device through the static BluzManager
 * using the same custom command key. The round seek bar, the two step buttons and a typed-value
 * dialog all write currFM and send it. Values reported back by the activity update the display
 * unless a slide value is still waiting to be sent. While the view exists, a handler loop limits
 * how often values are sent during sliding; onDestroyView stops that loop and detaches the
 * activity listener.
 */
package com.ralsalix.jbsmartcar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.devspark.appmsg.AppMsg;

public class FMControllerFragment extends Fragment implements View.OnClickListener {

    /**
     * Shows the frequency divided by ten with one decimal, e.g. 1015 shows as "101.5MHZ".
     */
    private TextView current_volue;
    private MainActivity mainActivity;
    private RoundSeekView seekView;
    /**
     * Set when the send limit skipped a slide value that still needs sending; while it is set,
     * values reported by the activity do not overwrite the display.
     */
    private boolean isRetention;
    private ImageView disConnectionImage;

    private android.os.Handler sendHandle=new android.os.Handler();
    /**
     * Opened by sendRunnable on each tick and closed after every send, so at most one mid-slide
     * send happens per 500 ms window.
     */
    private boolean isCanChangle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host activity is MainActivity; onViewCreated depends on this reference
        // already being set.
        mainActivity= (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fm_controller,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        current_volue= (TextView) view.findViewById(R.id.fm_volue_textView);
        current_volue.setText(String.format("%.1f", mainActivity.currFM/10f) + "MHZ");
        current_volue.setOnClickListener(this);
        view.findViewById(R.id.add_image_button).setOnClickListener(this);
        view.findViewById(R.id.custom_image_button).setOnClickListener(this);
        seekView= (RoundSeekView) view.findViewById(R.id.fm_round_seekBar);
        seekView.setOnVolueChangeListener(new RoundSeekView.onVolueChangeListener() {
            @Override
            public void onVolueChangle(int volue,boolean isUp) {
                // Values outside 875..1080 (87.5 to 108.0 MHz) are ignored entirely: they are
                // neither shown, stored nor sent.
                if (volue<875||volue>1080){
                    return;
                }
                current_volue.setText(String.format("%.1f", volue/10f) + "MHZ");
                mainActivity.currFM = volue;
                if (isUp){ //终点数值直接发送
                    if (MainActivity.mBluzManager!=null){
                        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4,0x81),volue,0,new byte[0]);
                        isCanChangle=false;
                        isRetention=false;
                    }
                }else{ //事件分发控制发送频率
                    // Skipped values are not queued; only currFM keeps them, so sendRunnable later
                    // sends whichever value the slide last reached.
                    if (!isCanChangle){
                        isRetention=true;
                    }else{
                        if (MainActivity.mBluzManager!=null){
                            MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4,0x81),volue,0,new byte[0]);
                            isCanChangle=false;
                        }
                    }
                }
            }
        });

        mainActivity.setFmVulueChangleListener(new MainActivity.OnFmVulueChangleListener() {
            @Override
            public void onVolueChangle(int volue) {
                // Skipped while a held value is pending, so an older reported frequency does not
                // pull the seek bar back during a slide.
                if (!isRetention){
                    current_volue.setText(String.format("%.1f", volue/10f) + "MHZ");
                    seekView.setVolue(volue);
                }
            }
        });

        disConnectionImage = (ImageView) view.findViewById(R.id.disconncect_imageView);
        disConnectionImage.setOnClickListener(this);

        // Starts the 500 ms loop; its first run opens the send gate straight away.
        sendHandle.post(sendRunnable);
    }

    @Override
    public void onClick(View v) {
        // One connection check covers every clickable view, including the disconnect image.
        if (MainActivity.mBluzManager==null){
            AppMsg.makeText(mainActivity,getString(R.string.not_connection),AppMsg.STYLE_ALERT).show();
            return;
        }
        switch (v.getId()){
            case R.id.fm_volue_textView:
                setCustomFmVolue();
                break;
            case R.id.add_image_button:
                // Each press moves one unit, 0.1 MHz; e.g. at 1079 a press sends 1080 and the next
                // press is refused. These buttons change only currFM and send it; they do not set
                // the label or the seek bar here.
                if(mainActivity.currFM >= 1080){
                    AppMsg.makeText(mainActivity, getString(R.string.max_fm), AppMsg.STYLE_INFO).show();
                    return;
                }
                mainActivity.currFM= mainActivity.currFM + 1;
                MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 0x81), mainActivity.currFM, 0, new byte[0]);
                break;
            case R.id.custom_image_button:
                if(mainActivity.currFM <= 875){
                    AppMsg.makeText(mainActivity, getString(R.string.min_fm), AppMsg.STYLE_INFO).show();
                    return;
                }
                mainActivity.currFM= mainActivity.currFM - 1;
                MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 0x81), mainActivity.currFM, 0, new byte[0]);
                break;
            case R.id.disconncect_imageView:
                // Disconnects whichever device the connector reports as currently connected.
                mainActivity.getBluzConnector().disconnect(mainActivity.getBluzConnector().getConnectedDevice());
                break;
        }
    }

    /**
     * 设置自定义的fm频率
     */
    public void setCustomFmVolue(){
        if (MainActivity.mBluzManager==null){
            AppMsg.makeText(mainActivity,getString(R.string.not_connection),AppMsg.STYLE_INFO).show();
            return;
        }
        final EditAlertDialog IOSdialog = new EditAlertDialog(mainActivity).builder();
        IOSdialog.setTitle(getString(R.string.hint_text));
        IOSdialog.setMsg(getString(R.string.fm_hint_text));

        IOSdialog.setNegativeButton(getString(R.string.cancel_text), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        IOSdialog.setPositiveButton(getString(R.string.ok_text), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int volue;
                try {
                    // Non-numeric or empty input becomes -1, so it fails the range check below and
                    // shows the error alert instead of throwing.
                    volue=Integer.valueOf(IOSdialog.getIputMessage());
                } catch (NumberFormatException e) {
                    volue=-1;
                }
                if (volue<875||volue>1080){
                    AppMsg.makeText(mainActivity,getString(R.string.fm_error_hint),AppMsg.STYLE_ALERT).show();
                }else{
                    // Checked again because the connection can drop while the dialog is open; if
                    // it has, the typed value is dropped without any message.
                    if (MainActivity.mBluzManager!=null){
                        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4,0x81),volue,0,new byte[0]);
                        mainActivity.currFM = volue;
                        current_volue.setText(String.format("%.1f", volue/10f) + "MHZ");
                        seekView.setVolue(volue);
                    }
                }
            }
        });
        IOSdialog.show();

    }

    // Every 500 ms: send a frequency held back while sliding, then allow the next send
    private Runnable sendRunnable =new Runnable() {
        @Override
        public void run() {
            if (isRetention){
                if (MainActivity.mBluzManager!=null){
                    // Sends currFM, the last in-range value the slide listener stored.
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4,0x81),mainActivity.currFM,0,new byte[0]);
                    isCanChangle=false;
                    isRetention=false;
                }
            }
            // Reopened on every tick whether or not a send happened; if the manager is null,
            // isRetention stays set and the send is tried again on the next tick.
            isCanChangle=true;
            sendHandle.postDelayed(this,500);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The runnable reposts itself on every tick, so without this removal it would keep running
        // after the view is gone.
        sendHandle.removeCallbacks(sendRunnable);
        if (mainActivity != null){
            // Clears the listener so the activity stops calling into this fragment's destroyed
            // views.
            mainActivity.setFmVulueChangleListener(null);
        }
    }
}
