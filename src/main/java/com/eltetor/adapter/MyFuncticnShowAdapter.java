package com.eltetor.adapter;

/**
 * 我的活动秀适配器（旧版本留下的字段类型，MyFragment与DarenaDetailedActivity现在都使用DarenFunctionShowAdapter）
 */
public class MyFuncticnShowAdapter {
}
