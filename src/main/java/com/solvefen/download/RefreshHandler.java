/*
 * Merges bursts of refresh requests into a few listener calls on this Handler's thread. The first
 * request fires after 100 ms. Any requests made while a refresh is pending collapse into one
 * follow-up, 1200 ms later.
 */
package com.solvefen.download;

import android.os.Handler;
import android.os.Message;

public class RefreshHandler extends Handler
{

    private static final int REFRESH_MSG = 0;

    private IRefreshListener listener;

    private boolean haveNext = false;

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if (msg.what == REFRESH_MSG)
        {
            if (haveNext)
            {
                // Requests at 0, 20 and 50 ms give onRefresh at 100 ms and once more at 1300 ms.
                haveNext = false;
                sendEmptyMessageDelayed(REFRESH_MSG, 1200);
            }
            if (listener != null)
            {
                listener.onRefresh();
            }
        }
    }

    public void postRefreshRequst()
    {
        if (hasMessages(REFRESH_MSG))
        {
            haveNext = true;
        }
        else
        {
            sendEmptyMessageDelayed(REFRESH_MSG, 100);
        }
    }

    /**
     * With no listener, queued messages still run but call nothing.
     */
    public void setOnResfreshListener(IRefreshListener mlistener)
    {
        listener = mlistener;
    }

    public interface IRefreshListener
    {
        public void onRefresh();
    }
}
