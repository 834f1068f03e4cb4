/*
 * Client-side view of a server message object for GWT RequestFactory, named by string so the
 * server class and its locator need not be on the client classpath. As a value proxy it has no
 * identity or version and travels whole, each getter and setter pair matching a server property by
 * name.
 */
package com.calvalor.recast.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName(value = "com.calvalor.recast.server.RecastMessage", locator = "com.calvalor.recast.server.RecastMessageLocator")

public interface RecastMessageProxy extends ValueProxy {

    public String getAltData();

    public int getDisplay();

    public int getFeedback();

    public String getLinkLabel();

    public String getLinkURL();

    public String getMessage();

    public int getMessageType();

    public String getNotifyMessage();

    public String getRecipient();

    public int getSound();

    public String getStore();

    public int getType();

    /**
     * Setters work only on a proxy created or edited through a request context; proxies received
     * from the server are frozen.
     */
    public void setAltData(String input);

    public void setDisplay(int input);

    public void setFeedback(int input);

    public void setLinkLabel(String input);

    public void setLinkURL(String input);

    public void setMessage(String input);

    public void setMessageType(int input);

    public void setNotifyMessage(String input);

    public void setRecipient(String input);

    public void setSound(int input);

    public void setStore(String input);

    public void setType(int input);
}
