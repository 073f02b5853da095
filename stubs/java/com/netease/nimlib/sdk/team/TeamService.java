// Stand-in for the NetEase NIM IM SDK (not served; see NIMClient). No IM server: a team's notify
// setting and its all-members mute are taken at once; the app keeps the notify setting itself.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

public class TeamService {

    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        return done();
    }

    public InvocationFuture<Void> muteAllTeamMember(String teamId, boolean mute) {
        return done();
    }

    private static InvocationFuture<Void> done() {
        InvocationFuture<Void> future = new InvocationFuture<>();
        future.success(null);
        return future;
    }
}
