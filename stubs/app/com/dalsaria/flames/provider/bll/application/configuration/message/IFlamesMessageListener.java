package com.dalsaria.flames.provider.bll.application.configuration.message;

import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;

/**
 * Stand-in for the message library's listener (not served here).
 */
public interface IFlamesMessageListener {
    void onRequestAllMessage(ALLMessagePageData allMessagePageData);

    void onRequestAllMessageError();
}
