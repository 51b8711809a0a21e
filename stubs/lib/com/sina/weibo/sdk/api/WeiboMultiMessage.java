// Stand-in for the Weibo share SDK's WeiboMultiMessage: the text and web page of one Weibo post.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;

    public WebpageObject mediaObject;
}
