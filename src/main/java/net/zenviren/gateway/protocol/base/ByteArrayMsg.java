/*
 * Wraps a raw byte array, such as a downlink frame taken unchanged from Kafka.
 */
package net.zenviren.gateway.protocol.base;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ByteArrayMsg {

    private byte[] bytes;
}
