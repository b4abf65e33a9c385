/*
 * Callback interface that receives a message string when an SNS task fails.
 */
package net.bratalio.sns.listener;

public interface OnSNSTaskFailedListener {

    public void onTaskFailed( String message );

}
