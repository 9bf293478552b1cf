/*
 * Builds two Tablestore AsyncClient beans, named pc-dmp and pc-dmp-b, from matching property
 * groups. It also imports the four repositories, so an application that includes this starter gets
 * them without scanning. Where more than one client could be injected, the bean name is what picks
 * one, as the tests do with @Qualifier.
 */
package cn.com.pc.recommend.starter.tablestore;

import cn.com.pc.recommend.starter.tablestore.repository.AutoRsHistoryRecordRepository;
import cn.com.pc.recommend.starter.tablestore.repository.UserProfileRepository;
import cn.com.pc.recommend.starter.tablestore.repository.UserViewHistoryRepository;
import cn.com.pc.recommend.starter.tablestore.repository.kafkaExtractedLogRepository;

import com.alicloud.openservices.tablestore.AsyncClient;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;

/**
 * 自动配置：按 tablestore.pc-dmp.* 与 tablestore.pc-dmp-b.* 创建两个 AsyncClient，并注册四个 Repository
 */
@AutoConfiguration
@Import({UserProfileRepository.class, UserViewHistoryRepository.class,
        AutoRsHistoryRecordRepository.class, kafkaExtractedLogRepository.class})
public class TablestoreAutoConfiguration {

    @Bean("pc-dmp")
    public AsyncClient pcDmpClient(Environment environment) {
        return client(environment, "tablestore.pc-dmp");
    }

    @Bean("pc-dmp-b")
    public AsyncClient pcDmpBClient(Environment environment) {
        return client(environment, "tablestore.pc-dmp-b");
    }

    // Each of the four properties must be set under prefix, for example
    // tablestore.pc-dmp.endpoint. If one is missing, getRequiredProperty throws
    // IllegalStateException and the context fails to start.
    private static AsyncClient client(Environment environment, String prefix) {
        return new AsyncClient(environment.getRequiredProperty(prefix + ".endpoint"),
                environment.getRequiredProperty(prefix + ".access-key-id"),
                environment.getRequiredProperty(prefix + ".access-key-secret"),
                environment.getRequiredProperty(prefix + ".instance-name"));
    }
}
