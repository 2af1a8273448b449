/*
 * Reply to an upload, parsed from JSON. getLabeList returns the data list exactly as stored, and
 * it is null until parsing fills it.
 */
package com.yf.lib.sport.core.net.results;

import com.yf.lib.util.net.ServerResult;
import com.yf.lib.util.net.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 服务器的上传数据返回结果，这里只定义了Data
 */
@HttpResponse(parser = JsonResponseParser.class)
public class UploadSportResult extends ServerResult {

    List<Object> data;

    public List<Object> getLabeList() {
        return data;
    }

}
