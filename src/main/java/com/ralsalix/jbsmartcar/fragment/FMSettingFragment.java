/*
 * Lets the user tune the device's FM frequency with a seek bar, a wheel, step buttons and a
 * saved-channel list, and polls the device for the current frequency and voltage. Frequencies are
 * ints in tenths of a MHz, kept in the activity's currFM and currVoltage fields; each control
 * writes there first and then calls sendData. A handler loop started in onResume and stopped in
 * onPause sends a query only while isReply is true, and refreshFMDate sets that flag again when
 * new values arrive, so a new query waits for the previous reply. The card and USB icons follow
 * the activity's flags when the view is created and on EventBus messages received between onStart
 * and onStop.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.actions.ibluz.manager.BluzManager;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.CardActivity;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.adapter.RadioListAdapter;
import com.ralsalix.jbsmartcar.bean.RadioBean;
import com.ralsalix.jbsmartcar.customview.MyCustomSeekBar;
import com.ralsalix.jbsmartcar.customview.WheelFMView;
import com.ralsalix.jbsmartcar.utils.BusMessage;
import com.ralsalix.jbsmartcar.utils.RadioListDbHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FMSettingFragment extends Fragment {

    @BindView(R.id.fm_card)
    ImageView fmCard;
    @BindView(R.id.fm_uhost)
    ImageView fmUhost;
    @BindView(R.id.fm_value_textView)
    TextView fmValueTextView;
    @BindView(R.id.fm_add_seekBar)
    MyCustomSeekBar fmAddSeekBar;
    Unbinder unbinder;
    @BindView(R.id.current_V)
    TextView currentV;
    @BindView(R.id.fm_switchBtn)
    SegmentedGroup fmSwitchBtn;
    @BindView(R.id.fm_wheel_view)
    WheelFMView fmWheelView;
    @BindView(R.id.fm_rate_parent_layout)
    RelativeLayout fmRateParentLayout;
    @BindView(R.id.title_top_layout)
    RelativeLayout titleLayout;
    @BindView(R.id.wheel_layout)
    LinearLayout wheelParentLayout;
    private MainActivity mActivity;
    /**
     * Holds the channels read from RadioListDbHelper once per fragment instance, and grows when
     * the add button is tapped; the popup list adapter shows this same list.
     */
    private ArrayList<RadioBean> fmList;
    private Handler quaryHandler = new Handler();
    /**
     * True when the poll may send another query. Sending a query clears it, and refreshFMDate or
     * onResume sets it again, so a reply that never arrives stops polling until the next resume.
     */
    private boolean isReply = true;

    // Polls the device once a second for the current FM state while no reply is pending and no drag is in progress
    private Runnable quaryRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.mBluzManager != null) {
                if (isReply && fmAddSeekBar.getCanChange() && fmWheelView.getCanChange()) {
                    isReply = false;
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 131), 0, 0, new byte[0]);
                }

            }
            // Reposts itself whether or not a query was sent, so the loop keeps running until
            // onPause removes it.
            quaryHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fm, container, false);
        // The cast requires this fragment to be hosted by MainActivity, whose fields hold the
        // shared FM state.
        mActivity = (MainActivity) getActivity();
        unbinder = ButterKnife.bind(this, view);
        final Typeface lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "light.ttf");
        fmValueTextView.setTypeface(lightTypeface);
        currentV.setTypeface(lightTypeface);

        if (mActivity.hasCard) {
            fmCard.setVisibility(View.VISIBLE);
        } else {
            fmCard.setVisibility(View.GONE);
        }

        if (mActivity.hasUPan) {
            fmUhost.setVisibility(View.VISIBLE);
        } else {
            fmUhost.setVisibility(View.GONE);
        }

        fmAddSeekBar.setOnSeekBarProgressChange(new MyCustomSeekBar.OnSeekBarProgressChange() {
            // Updates the display and the shared value during the drag without sending anything;
            // the device is told only in onTouchUpChange, so it gets one command per gesture.
            @Override
            public void onProgressChange(int currFM) {
                // currFM is in tenths, so 1015 shows as 101.5.
                fmValueTextView.setText(String.valueOf(currFM / 10f));
                mActivity.currFM = currFM;

            }

            @Override
            public void onTouchUpChange(int currFM) {
                fmValueTextView.setText(String.valueOf(currFM / 10f));
                mActivity.currFM = currFM;
                if (MainActivity.mBluzManager != null) {
                    sendData(currFM);
                }


            }
        });

        fmSwitchBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // ruleTv shows the seek bar layout and compassTv shows the wheel. INVISIBLE rather
                // than GONE keeps each layout's space. The newly shown control is reloaded from
                // currFM because a hidden control is not always kept current.
                if (checkedId == R.id.ruleTv) {
                    fmRateParentLayout.setVisibility(View.VISIBLE);
                    wheelParentLayout.setVisibility(View.INVISIBLE);
                    fmValueTextView.setText(String.valueOf(mActivity.currFM / 10f));
                    fmAddSeekBar.setProgress(mActivity.currFM, true);
                } else if (checkedId == R.id.compassTv) {
                    fmRateParentLayout.setVisibility(View.INVISIBLE);
                    wheelParentLayout.setVisibility(View.VISIBLE);
                    fmWheelView.setValue(mActivity.currFM, mActivity.currVoltage, true);
                }
            }
        });

        fmWheelView.setOnValueChangeListener(new WheelFMView.onValueChangeListener() {
            @Override
            public void onValueChange(int currFM) {
                fmValueTextView.setText(String.valueOf(currFM / 10f));
                mActivity.currFM = currFM;
            }

            @Override
            public void onTouchUpChange(int currFM) {
                fmValueTextView.setText(String.valueOf(currFM / 10f));
                mActivity.currFM = currFM;
                // Keeps the hidden seek bar in step with the wheel; the reverse is not needed
                // because switching to the wheel reloads it from currFM.
                fmAddSeekBar.setProgress(mActivity.currFM, false);
                if (MainActivity.mBluzManager != null) {
                    sendData(currFM);
                }
            }
        });

        // Values are shown only once a manager exists. A voltage of 0 hides the label; otherwise
        // 124, for example, shows as 12.4V.
        if (MainActivity.mBluzManager != null) {
            fmValueTextView.setText(String.format("%.1f", mActivity.currFM / 10f));

            if (mActivity.currVoltage == 0) {
                currentV.setVisibility(View.GONE);
            } else {
                currentV.setVisibility(View.VISIBLE);
                currentV.setText(String.format("%.1f%s", mActivity.currVoltage / 10f, "V"));
            }

        }
        // The field survives view recreation, so the database is read only the first time a view
        // is built for this instance.
        if (fmList == null) {
            fmList = new ArrayList<>();
            RadioListDbHelper dbHelper = new RadioListDbHelper(mActivity);
            fmList.addAll(dbHelper.getAllChannel(dbHelper));
        }

        return view;
    }


    /**
     * Takes a frequency and a voltage in tenths and re-enables polling. If either differs from the
     * shared values, it stores both and updates whichever control is visible. In seek bar mode the
     * voltage label is hidden for 0; in wheel mode the wheel gets both values.
     */
    public void refreshFMDate(int fm, int vol) {
        isReply = true;
        if (mActivity.currFM != fm || mActivity.currVoltage != vol) {
            mActivity.currFM = fm;
            mActivity.currVoltage = vol;
            if (fmSwitchBtn.getCheckedRadioButtonId() == R.id.ruleTv) {
                fmAddSeekBar.setProgress(fm, true);
                fmValueTextView.setText(String.format("%.1f", fm / 10f));
                if (vol == 0) {
                    currentV.setVisibility(View.GONE);
                } else {
                    currentV.setVisibility(View.VISIBLE);
                    currentV.setText(String.format("%.1f%s", vol / 10f, "V"));
                }

            } else {
                fmWheelView.setValue(fm, mActivity.currVoltage, true);
            }

        }
    }

    /**
     * Sends the frequency in tenths as both int arguments with an empty payload; callers must
     * ensure mBluzManager is not null.
     */
    private void sendData(int currFM) {
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 129), currFM, currFM, new byte[0]);
    }

    /**
     * Runs on the main thread because it changes view visibility. OnCardChanged refreshes the
     * card icon and OnUhostChanged the uhost icon from the activity's flags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage message) {

        if (message.getMessageCode() == BusMessage.OnCardChanged) {
            if (mActivity.hasCard) {
                fmCard.setVisibility(View.VISIBLE);
            } else {
                fmCard.setVisibility(View.GONE);
            }
        } else if (message.getMessageCode() == BusMessage.OnUhostChanged) {
            if (mActivity.hasUPan) {
                fmUhost.setVisibility(View.VISIBLE);
            } else {
                fmUhost.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts only if a manager already exists. isReply is reset so that a reply lost
        // before pausing does not stall the loop.
        if (MainActivity.mBluzManager != null) {
            isReply = true;
            quaryHandler.post(quaryRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the loop so no queries are sent while the fragment is paused.
        quaryHandler.removeCallbacks(quaryRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows onStart and onStop, so card or USB changes made while the fragment
        // is stopped show only when onCreateView runs again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.fm_card, R.id.fm_uhost, R.id.fm_back, R.id.fm_next, R.id.fm_add, R.id.fm_stop, R.id.fm_list})
    public void onViewClicked(View view) {
        // Every button needs a manager; without one, only the connection dialog is shown.
        if (MainActivity.mBluzManager == null) {
            mActivity.showConnectionDialog();
            return;
        }

        switch (view.getId()) {
            case R.id.fm_card:
                // While the device is not in mode 1, the tap only requests mode 1; a tap when
                // currentMode is already 1 opens CardActivity. The uhost button does the same with
                // mode 2.
                if (MainActivity.currentMode != 1) {
                    MainActivity.mBluzManager.setMode(1);
                } else {
                    Intent intent = new Intent(mActivity, CardActivity.class);
                    mActivity.startActivity(intent);
                }

                break;
            case R.id.fm_uhost:
                if (MainActivity.currentMode != 2) {
                    MainActivity.mBluzManager.setMode(2);
                } else {
                    Intent intent = new Intent(mActivity, CardActivity.class);
                    mActivity.startActivity(intent);
                }
                break;
            case R.id.fm_back:
                // Out-of-range values are first reset to 860, and then the step down wraps: 860
                // becomes 1100, 1015 becomes 1014, and 0 becomes 860 and then 1100.
                if (mActivity.currFM < 860 || mActivity.currFM > 1100) {
                    mActivity.currFM = 860;
                }
                if (mActivity.currFM - 1 < 860) {
                    mActivity.currFM = 1100;
                } else {
                    mActivity.currFM--;
                }
                fmAddSeekBar.setProgress(mActivity.currFM, true);
                fmValueTextView.setText(String.format("%.1f", mActivity.currFM / 10f));
                sendData(mActivity.currFM);

                break;
            case R.id.fm_next:
                // Mirrors fm_back: 1100 wraps to 860, 1015 becomes 1016, and an out-of-range 0 is
                // reset to 860 and then stepped to 861.
                if (mActivity.currFM < 860 || mActivity.currFM > 1100) {
                    mActivity.currFM = 860;
                }
                if (mActivity.currFM + 1 > 1100) {

                    mActivity.currFM = 860;
                } else {
                    mActivity.currFM++;
                }
                fmAddSeekBar.setProgress(mActivity.currFM, true);
                fmValueTextView.setText(String.format("%.1f", mActivity.currFM / 10f));
                sendData(mActivity.currFM);
                break;
            case R.id.fm_add:


                // Stores the current channel and appends it to fmList, so the popup shows it
                // without rereading the database; no check is made for a channel already in the
                // list.
                RadioListDbHelper dbHelper = new RadioListDbHelper(mActivity);
                dbHelper.setChannel(mActivity.currFM, dbHelper);
                RadioBean bean = new RadioBean();
                bean.setChannel(mActivity.currFM);
                fmList.add(bean);
                break;
            case R.id.fm_stop:
                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.switchMute();
                } else {
                    mActivity.showConnectionDialog();
                }
                break;
            case R.id.fm_list:
                if (MainActivity.mBluzManager != null) {
                    showRadioListPopView();
                } else {
                    mActivity.showConnectionDialog();
                }

                break;
        }
    }


    private void showRadioListPopView() {
        // The adapter shares fmList, so channels added since the last popup appear here.
        final RadioListAdapter radioListAdapter = new RadioListAdapter(mActivity, fmList);
        View myContentView = LayoutInflater.from(mActivity).inflate(R.layout.radio_list, null);
        ListView listView = (ListView) myContentView.findViewById(R.id.fm_list);


        listView.setAdapter(radioListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry tunes to it the same way as the other controls do: first the
                // shared value, then the visible control, then the device.
                mActivity.currFM = fmList.get(position).getChannel();
                radioListAdapter.setSelectIndex(position);
                if (fmSwitchBtn.getCheckedRadioButtonId() == R.id.ruleTv) {
                    fmValueTextView.setText(String.valueOf(mActivity.currFM / 10f));
                    fmAddSeekBar.setProgress(mActivity.currFM, true);
                } else {
                    fmWheelView.setValue(mActivity.currFM, mActivity.currVoltage, true);
                }
                if (MainActivity.mBluzManager != null) {
                    sendData(mActivity.currFM);
                }


            }
        });
        DialogPlus dialog = DialogPlus.newDialog(mActivity)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(myContentView))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnItemClickListener(new OnItemClickListener() {
                    // Item clicks are handled by the ListView listener above, so this DialogPlus
                    // listener does nothing.
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                    }
                }).create();


        dialog.show();
    }
}
