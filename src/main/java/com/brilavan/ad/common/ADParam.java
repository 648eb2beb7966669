/*
 * Holds one ad request's state as the agents move it. Status goes from LOADING to load success or
 * failure, then to open success, open failure or closed. Failures record a code and message. A
 * bidding param is settled by biddingLoaded, which compares the reported eCPM with the floor and
 * calls the registered BiddingResult. splashTrack stands apart: it reports a splash event to
 * TJManager when there is no param at all.
 */
package com.brilavan.ad.common;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.TJManager;

import java.util.HashMap;

/**
 * One ad placement request of the host: its id, the network's position code and, for a bid, the
 * floor price. The agents' calls move its state, which the host reads.
 */
public class ADParam {

    public static final String TAG = "ADParam";

    /**
     * splashTrack sends these names as the "status" value of its event.
     */
    public enum EVENTStatus {
        LOADSUCC, LOADFAIL, SHOW, CLICKED, CLOSE
    }

    public enum Status {
        LOADING, LOAD_SUCCESS, LOAD_FAIL, OPEN_SUCCESS, OPEN_FAIL, CLOSED
    }

    public interface BiddingResult {
        void onFail();

        void onWin();
    }

    public int id;
    public String code;
    public boolean bidding;
    public int floorPrice;
    /**
     * Starts at LOADING and changes only through the setters below, which set it in any order
     * without checks.
     */
    public Status status = Status.LOADING;
    /**
     * The error code and message are "" until a failure. No later success clears them, so read
     * them together with status.
     */
    public String errorCode = "";
    public String errorMsg = "";
    public boolean dataLoaded;
    public boolean shown;
    public boolean clicked;
    /**
     * Set only by openSuccess, and kept true after the param is closed.
     */
    public boolean opened;
    public int ecpm;
    /**
     * Must be set before biddingLoaded, which calls it without a null check.
     */
    public BiddingResult biddingResult;

    public ADParam(int id, String code) {
        this(id, code, false, 0);
    }

    public ADParam(int id, String code, boolean bidding, int floorPrice) {
        this.id = id;
        this.code = code;
        this.bidding = bidding;
        this.floorPrice = floorPrice;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public boolean isBidding() {
        return bidding;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatusLoadFail(String code, String msg) {
        status = Status.LOAD_FAIL;
        errorCode = code;
        errorMsg = msg;
    }

    public void setStatusLoadSuccess() {
        status = Status.LOAD_SUCCESS;
    }

    public void setStatusClosed() {
        status = Status.CLOSED;
    }

    public void onDataLoaded() {
        dataLoaded = true;
    }

    public void onClicked() {
        clicked = true;
    }

    public void onADShow() {
        shown = true;
    }

    public void openSuccess() {
        opened = true;
        status = Status.OPEN_SUCCESS;
    }

    public void openFail(String code, String msg) {
        status = Status.OPEN_FAIL;
        errorCode = code;
        errorMsg = msg;
    }

    public void setBiddingResult(BiddingResult biddingResult) {
        this.biddingResult = biddingResult;
    }

    /**
     * Settles the bid with the ad's eCPM: the registered result wins when it reaches the floor
     * price, else it fails and the load fails with it.
     */
    public void biddingLoaded(int ecpm) {
        this.ecpm = ecpm;
        // An equal eCPM wins. With floor 1000, 1000 wins and 999 fails. A non-bidding param has
        // floor 0, so any eCPM of 0 or more wins.
        if (ecpm >= floorPrice) {
            biddingResult.onWin();
        } else {
            // onFail runs before the status changes, so the result still sees the param's earlier
            // status.
            biddingResult.onFail();
            setStatusLoadFail("", "bid lost: ecpm " + ecpm + " < " + floorPrice);
        }
    }

    /**
     * Tracks an event of a splash shown without a param.
     */
    public static void splashTrack(String agent, EVENTStatus status, String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("agent", agent);
        params.put("status", status.name());
        params.put("code", code);
        LogUtil.i(TAG, "splashTrack " + params);
        // SDKManager.init must have run: getApplication reads the current activity and throws
        // NullPointerException without one.
        TJManager.getInstance().event(SDKManager.getInstance().getApplication(), "splash_track", params);
    }
}
