/*
 * Stand-in for ShareSDK's Platform: one share and sign-in platform (Sina Weibo, QQ). Nothing goes out:
 * a share is recorded and reported to the listener as done; a sign-in takes the account that a test
 * gave through signInAs, once, and with none given it reports an error.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    /** What to share; the keys are ShareSDK's. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public HashMap<String, Object> toMap() {
            return params;
        }
    }

    private final PlatformDb db = new PlatformDb();
    private final List<HashMap<String, Object>> shared = new ArrayList<HashMap<String, Object>>();
    private PlatformActionListener listener;
    private PlatformDb account;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        shared.add(new HashMap<String, Object>(params.toMap()));
        // This stub tells the listener at once, on the caller's thread, and sends nothing.
        // ShareSDK sends the share first and reports later.
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, params.toMap());
        }
    }

    /** What this platform was given to share, oldest first. */
    public List<HashMap<String, Object>> getShared() {
        return shared;
    }

    /** Signs in (user = null: the device's own account) and reports the user's profile, kept in getDb(). */
    public void showUser(String user) {
        if (account == null) {
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(getName() + ": no account signed in"));
            }
            return;
        }
        db.set(account);
        account = null;
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, db.toMap());
        }
    }

    /** Tests only: the account that the next sign-in on this platform answers with. */
    public void signInAs(String userId, String userName, String userIcon, String userGender) {
        account = new PlatformDb();
        account.userId = userId;
        account.userName = userName;
        account.userIcon = userIcon;
        account.userGender = userGender;
    }
}
