/*
 * Carries a parsed task status: a state code, a message and an optional FlightState. Each of these
 * stays null when its key was absent from the source.
 */
package app.uav;

import android.text.TextUtils;

/**
 * 执行任务响应结果类
 */
public class TaskResponse {
    private FlightState flightState;
    private String message;
    private String state;

    public FlightState getFlightState() {
        return flightState;
    }

    public void setFlightState(FlightState flightState) {
        this.flightState = flightState;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }


    /**
     * TextUtils.equals accepts null, so a missing state gives false. Only states "2" and "5" count
     * as running.
     */
    public boolean isRunning() {
        return (TextUtils.equals(state, "2") ||
                TextUtils.equals(state, "5"));
    }
}
