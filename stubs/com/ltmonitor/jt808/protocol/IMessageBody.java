// 替代件：外部库com.ltmonitor.jt808的最小实现
package com.ltmonitor.jt808.protocol;

public interface IMessageBody {

    byte[] WriteToBytes();
}
