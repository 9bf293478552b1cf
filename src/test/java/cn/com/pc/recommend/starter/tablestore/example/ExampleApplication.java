package cn.com.pc.recommend.starter.tablestore.example;

import cn.com.pc.recommend.starter.tablestore.pojo.UserPro;
import cn.com.pc.recommend.starter.tablestore.repository.UserProfileRepository;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * An application that uses the starter: it writes one user's interest tags, reads them back as a
 * profile and prints it. Its properties (src/test/resources/application.properties) point both clients
 * at the stub server.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        UserProfileRepository repository = context.getBean(UserProfileRepository.class);
        UserPro userPro = new UserPro();
        userPro.setUid(10001);
        userPro.setLongTerm_category_1("[{\"score\":3,\"tagId\":101},{\"score\":1,\"tagId\":102}]");
        userPro.setRealTime_produce_2("[{\"score\":5,\"tagId\":2001}]");
        repository.putUserPro(userPro);
        System.out.println(repository.getUserProfile(10001L));
        System.exit(SpringApplication.exit(context));
    }
}
