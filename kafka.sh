#!/usr/bin/env bash
# 在localhost:9092启动Kafka(spring-kafka-test带来的kafka_2.13)
set -e
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/kafka.cp
cat > target/kafka.properties <<P
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@localhost:9093
listeners=PLAINTEXT://localhost:9092,CONTROLLER://localhost:9093
controller.listener.names=CONTROLLER
log.dirs=target/kafka-logs
offsets.topic.replication.factor=1
P
k="java -cp $(cat target/kafka.cp) kafka"
[ -d target/kafka-logs ] || $k.tools.StorageTool format -t $($k.tools.StorageTool random-uuid | tail -1) -c target/kafka.properties
exec $k.Kafka target/kafka.properties
