/*
 * Builds the template with hash keys as plain strings and hash values in the same Kryo format as
 * ordinary values. The nested serializer keeps one Kryo per thread and writes null as zero bytes,
 * which read back as null.
 */
package cn.draravik.config;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * kryoRedisTemplate: String keys, values written with Kryo (signed-in users, captchas, city tree).
 */
@Configuration
public class RedisConfig {

    @Bean("kryoRedisTemplate")
    public RedisTemplate<String, Object> kryoRedisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(new StringRedisSerializer());
        template.setHashKeySerializer(new StringRedisSerializer());
        template.setValueSerializer(new KryoRedisSerializer());
        template.setHashValueSerializer(new KryoRedisSerializer());
        return template;
    }

    static class KryoRedisSerializer implements RedisSerializer<Object> {

        /**
         * Kryo instances are not thread-safe, so each thread builds its own on first use.
         */
        private static final ThreadLocal<Kryo> KRYO = ThreadLocal.withInitial(() -> {
            Kryo kryo = new Kryo();
            // Classes need no registration, because writeClassAndObject stores the class name with
            // each value.
            kryo.setRegistrationRequired(false);
            // Reference tracking makes shared objects and cycles read back as single instances.
            kryo.setReferences(true);
            // Uses a no-arg constructor when there is one and falls back to Objenesis otherwise,
            // so classes without one can still be read.
            kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
            return kryo;
        });

        @Override
        public byte[] serialize(Object value) {
            if (value == null) {
                return new byte[0];
            }
            // Starts with a 256-byte buffer; the -1 lifts the size cap, so large values grow the
            // buffer.
            Output output = new Output(256, -1);
            KRYO.get().writeClassAndObject(output, value);
            return output.toBytes();
        }

        @Override
        public Object deserialize(byte[] bytes) {
            if (bytes == null || bytes.length == 0) {
                return null;
            }
            return KRYO.get().readClassAndObject(new Input(bytes));
        }
    }
}
