/*
 * Holds the query values for a watch face list request as public fields; language starts empty and
 * the rest start null or 0.
 */
package com.yf.smart.weloopx.core.model.net.params;

public class WatchfaceListParams {

    public String language = "";//语言平台的参数
    public int categoryId;//分类Id
    public int pageNo;//第几页
    public int pageSize;//每页数量
    public int sortType;//排序方式
    public String keyword;
    public int pageNum;
    public int orderFlag;
    public String watchClass;
    public String releaseType;
    public String firmwareType;
}
