/*
 * Turns system call-state changes into three higher-level actions (ringing, call connected,
 * hang-up) and passes them to registered listeners. A single lazily created instance registers its
 * PhoneStateListener with the TelephonyManager the first time getInstance is called. Each callback
 * compares the new state with lastState, notifies listeners only on chosen transitions, and then
 * stores the new state. Callers add a PhoneActionListener to receive actions and remove it when
 * they no longer want them.
 */
package com.iflytek.mea.vbgvideo.utils.system;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.LinkedList;
import java.util.List;

import com.iflytek.mea.vbgvideo.VBGApplication;

import unnamed.Logger;

public class PhoneStateHelper {

    private PhoneStateHelper() {
    }

    /**
     * Stays null until the first getInstance call, which both creates the instance and registers
     * it for call-state updates.
     */
    private static PhoneStateHelper instance = null;

    public static PhoneStateHelper getInstance() {
        if (instance == null) {
            // The listen call sits inside the null check, so the telephony listener is registered
            // at most once per instance, using the application context.
            instance = new PhoneStateHelper();
            ((TelephonyManager) VBGApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(instance.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        }
        return instance;
    }

    /**
     * Number from the latest callback; cleared only on a transition that produces HANGUP.
     */
    private String incomingNumber;

    /**
     * Track the last notified action: RINGING sets isRinging, LINEING sets isOffHook, HANGUP
     * clears both.
     */
    private boolean isRinging;
    private boolean isOffHook;

    private String text = "";

    /**
     * Kept in registration order; addListener rejects null and duplicates.
     */
    private List<PhoneActionListener> listeners = new LinkedList<PhoneActionListener>();

    /**
     * Registered with the TelephonyManager when the instance is made.
     */
    PhoneStateListener phoneListener = new PhoneStateListener() {

        // 当通话状态变化时调用此方法，state为{TelephonyManager.CALL_STATE_*}的常量
        // incomingNumber为呼入号码
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            PhoneStateHelper.this.incomingNumber = incomingNumber;
            Logger.debug("PhoneStateHelper", "mIncomingNumber=" + PhoneStateHelper.this.incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.debug("PhoneStateHelper", "CALL_STATE_RINGING");
                    // Ringing is reported only from IDLE, so a ring during an off-hook call
                    // (OFFHOOK to RINGING) sends nothing. An incoming answered call
                    // IDLE→RINGING→OFFHOOK→IDLE yields RINGING, LINEING, HANGUP.
                    if (lastState == TelephonyManager.CALL_STATE_IDLE) {
                        notifyAction(PHONE_ACTION.RINGING);
                        isRinging = true;
                        isOffHook = false;
                    }

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.debug("PhoneStateHelper", "CALL_STATE_OFFHOOK");
                    // From IDLE this is an outgoing call and from RINGING an answered one; both
                    // give LINEING, so an outgoing call IDLE→OFFHOOK→IDLE yields LINEING, HANGUP.
                    if (lastState == TelephonyManager.CALL_STATE_IDLE
                            || lastState == TelephonyManager.CALL_STATE_RINGING) {
                        notifyAction(PHONE_ACTION.LINEING);
                        isRinging = false;
                        isOffHook = true;
                    }

                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger.debug("PhoneStateHelper", "CALL_STATE_IDLE");
                    // Leaving RINGING straight to IDLE (missed or rejected call) also gives
                    // HANGUP.
                    if (lastState == TelephonyManager.CALL_STATE_OFFHOOK
                            || lastState == TelephonyManager.CALL_STATE_RINGING) {
                        notifyAction(PHONE_ACTION.HANGUP);
                        isRinging = false;
                        isOffHook = false;
                        PhoneStateHelper.this.incomingNumber = null;
                    }
                    break;
                default:
                    break;
            }
            // Stored for every callback, repeats and unmatched states included, so the next
            // transition is judged against the latest raw state.
            lastState = state;
        }
    };

    /**
     * Starts as IDLE so the first RINGING or OFFHOOK callback counts as a fresh transition.
     */
    private int lastState = TelephonyManager.CALL_STATE_IDLE;

    public void addListener(PhoneActionListener listener) {
        // contains uses equals, so registering the same listener twice keeps one entry.
        if (!listeners.contains(listener) && listener != null) {
            listeners.add(listener);
        }

    }

    public void removeListener(PhoneActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called in registration order on the thread that delivered the call-state
     * callback.
     */
    private void notifyAction(PHONE_ACTION action) {
        Logger.debug("PhoneStateHelper", "notifyAction " + action);
        for (PhoneActionListener listener : listeners) {
            listener.onAction(action);
        }
    }

    public interface PhoneActionListener {
        public void onAction(PHONE_ACTION action);
    }

    public enum PHONE_ACTION {
        /**
         * 电话响铃
         */
        RINGING,
        /**
         * 电话接通
         */
        LINEING,
        /**
         * 电话挂断
         */
        HANGUP;
    }
}
