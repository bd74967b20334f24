// 替身（stand-in）：厂商框架 bdf 的 LoggedonController，按本项目的调用方编写。
package com.melnelor.bdf.framework.core.controller;

/**
 * 需要登录的控制器基类。
 */
public class LoggedonController extends BaseController {
}
