/*
 * Opens the account web page with a login token off the main thread. The constructor reads any
 * stored token, and doInBackground asks a UserManager for a new one only when none is stored.
 * onPostExecute then either builds the page URL and shows it through the activity's utility, or
 * reports failure back to the activity.
 */
package com.obrono.gallery.Utility;

import android.os.AsyncTask;

import com.obrono.gallery.Managers.UserManager;
import com.obrono.gallery.UI.Activity.BaseActivity;

public class ShowAuthorizedWebView extends AsyncTask<Void, Void, String> {

    public static final String MOBILEWEBVIEW_URL = "Account/Mobile/Login?oauth=";
    public OnShowAuthorizedWebView mShowAuthorizedWebView;
    private String AuthToken;
    private BaseActivity mContext;
    private Boolean ShowProgressDialog = false;

    public ShowAuthorizedWebView(BaseActivity Context) {
        this.mContext = Context;

        // The activity passed in must implement OnShowAuthorizedWebView, or this cast throws.
        mShowAuthorizedWebView = (OnShowAuthorizedWebView) mContext;
        AuthToken = mContext.mSharedPreferencesProvider.getStringPreferences(
                "AuthorizationToken", "");

        if (GSUtilities.isNullOrEmpty(AuthToken)) {
            ShowProgressDialog = true;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        if (GSUtilities.isNullOrEmpty(AuthToken)) {
            UserManager oUserManager;
            // Any exception from creating the manager or the token is ignored, which leaves the
            // token empty.
            try {
                oUserManager = new UserManager(mContext);
                AuthToken = oUserManager.GenerateOpenAuthorizationToken();
            } catch (Exception e) {
            }
        }
        return AuthToken;
    }

    @Override
    protected void onPostExecute(String Url) {
        super.onPostExecute(Url);

        // The value handed in from doInBackground is not used: success depends only on the token
        // read again from preferences.
        AuthToken = mContext.mSharedPreferencesProvider.getStringPreferences(
                "AuthorizationToken", "");
        if (GSUtilities.isNullOrEmpty(AuthToken)) {
            mShowAuthorizedWebView.onFailureShowAuthorizedWebView();
        } else {
            Url = GSUtilities.getServerUrl(mContext) + MOBILEWEBVIEW_URL + AuthToken;

            mContext.mUtility.ShowWebView(Url);

            mContext.mSharedPreferencesProvider
                    .getStringPreferences("AuthorizationToken", "");
        }
    }

    public interface OnShowAuthorizedWebView {
        public void onFailureShowAuthorizedWebView();
    }
}
