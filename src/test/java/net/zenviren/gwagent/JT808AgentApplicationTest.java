/*
 * Runs the whole application against embedded Kafka and a real socket. An uplink must get an exact
 * reply and appear on the from-device topic, a second uplink must get a reply of the expected
 * type, and a frame put on the to-device topic must reach the socket unchanged. The first uplink
 * binds the SIM number to this socket; without it the downlink would be dropped.
 */
package net.zenviren.gwagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.Socket;
import java.util.HexFormat;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * UseMainMethod.ALWAYS starts the context through the main method, so its startup steps, such as
 * the TCP server, run. The earliest reset lets a consumer created after the send still read the
 * record.
 */
@SpringBootTest(useMainMethod = SpringBootTest.UseMainMethod.ALWAYS, properties = {"netty.port=17808",
        "netty.autoAuthed=true", "netty.autoCreateVehicle=true", "autoAcked.enabled=true",
        "noCmdProcMode.enabled=true", "spring.kafka.consumer.auto-offset-reset=earliest"})
@EmbeddedKafka(topics = {"jt808-from-device", "jt808-to-device"})
class JT808AgentApplicationTest {

    @Autowired
    private EmbeddedKafkaBroker broker;

    @Autowired
    private ConsumerFactory<String, byte[]> consumerFactory;

    @Test
    void answersForwardsAndPassesDownlink() throws Exception {
        HexFormat hex = HexFormat.of();
        try (Socket socket = new Socket("localhost", 17808); var consumer = consumerFactory.createConsumer("test", null)) {
            // Reads fail after 20 s instead of hanging when a reply never comes.
            socket.setSoTimeout(20000);
            InputStream in = socket.getInputStream();
            socket.getOutputStream().write(hex.parseHex("7e020000000139123456780006347e"));
            // readNBytes blocks until exactly 20 bytes arrive, so the reply must be that full
            // frame.
            assertEquals("7e8001000501391234567800060006020000b67e", hex.formatHex(in.readNBytes(20)));
            broker.consumeFromAnEmbeddedTopic(consumer, "jt808-from-device");
            var record = KafkaTestUtils.getSingleRecord(consumer, "jt808-from-device");
            // 512 is 0x0200. The record value must be JSON with a msgType field.
            assertTrue(new String(record.value()).contains("\"msgType\":512"));

            socket.getOutputStream().write(hex.parseHex("7e010000000139123456780005347e"));
            // Only byte 1, the high byte of the reply type, is checked. Reading all 28 bytes keeps
            // the stream aligned for the next frame.
            assertEquals(0x81, in.readNBytes(28)[1] & 0xFF);

            String down = "7e830000000139123456780009ba7e";
            // The key is the SIM number the uplink was published under, so ChannelManager finds
            // this socket's channel. get() waits for the broker's acknowledgement.
            new KafkaProducer<>(KafkaTestUtils.producerProps(broker), new StringSerializer(), new ByteArraySerializer())
                    .send(new ProducerRecord<>("jt808-to-device", record.key(), hex.parseHex(down))).get();
            // The downlink must arrive byte for byte as produced.
            assertEquals(down, hex.formatHex(in.readNBytes(15)));
        }
    }
}
