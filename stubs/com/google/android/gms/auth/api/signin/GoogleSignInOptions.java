// Stands in for Play services GoogleSignInOptions (sign-in is not rebuilt): the options a sign-in asks for; w is the default.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import com.google.android.gms.common.api.Scope;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class GoogleSignInOptions {
    public static final Scope x = new Scope("openid");
    public static final Scope y = new Scope("email");
    public static final Scope z = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope A = new Scope("https://www.googleapis.com/auth/games");
    public static final GoogleSignInOptions w = new GoogleSignInOptions(3, new ArrayList<>(Arrays.asList(x, new Scope("profile"))),
            null, false, false, false, null, null, new HashMap<>(), null);

    public final int m;
    public final ArrayList<Scope> n;
    public final Account o;
    public final boolean p;
    public final boolean q;
    public final boolean r;
    public final String s;
    public final String t;
    public final ArrayList<Object> u;
    public final String v;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
            boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId, String hostedDomain,
            HashMap<Integer, Object> extensions, String logSessionId) {
        this.m = version;
        this.n = scopes;
        this.o = account;
        this.p = idTokenRequested;
        this.q = serverAuthCodeRequested;
        this.r = forceCodeForRefreshToken;
        this.s = serverClientId;
        this.t = hostedDomain;
        this.u = new ArrayList<>(extensions.values());
        this.v = logSessionId;
    }

    /** The extensions by their position. */
    public static HashMap<Integer, Object> d(List<Object> extensions) {
        HashMap<Integer, Object> map = new HashMap<>();
        if (extensions != null) {
            for (int i = 0; i < extensions.size(); i++) {
                // Keys are list positions here, whereas Play services keys each extension by its
                // type.
                map.put(i, extensions.get(i));
            }
        }
        return map;
    }
}
