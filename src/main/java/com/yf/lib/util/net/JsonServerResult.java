/*
 * ServerResult type whose responses xUtils parses through JsonResponseParser, as the annotation
 * declares.
 */
package com.yf.lib.util.net;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class JsonServerResult extends ServerResult{
}
