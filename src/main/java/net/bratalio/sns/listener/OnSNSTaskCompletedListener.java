/*
 * Callback interface that receives an access token string when an SNS task completes.
 */
package net.bratalio.sns.listener;

public interface OnSNSTaskCompletedListener {

    public void onTaskCompleted( String accessToken );

}
