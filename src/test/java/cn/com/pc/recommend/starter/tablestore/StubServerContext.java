package cn.com.pc.recommend.starter.tablestore;

import cn.com.pc.recommend.starter.tablestore.example.ExampleApplication;

import java.io.IOException;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.tablestore.TablestoreStub;

/**
 * Boots the example application, with the starter's auto-configuration, against the stub server started
 * in-process on a free port. The credentials come from application.properties; all test classes share
 * one server and one context.
 */
@SpringBootTest(classes = ExampleApplication.class)
public abstract class StubServerContext {

    private static TablestoreStub stub;

    @DynamicPropertySource
    static void stubEndpoint(DynamicPropertyRegistry registry) throws IOException {
        if (stub == null) {
            stub = new TablestoreStub(0, "stub-access-key-id", "stub-access-key-secret", "recommend");
            stub.start();
        }
        String endpoint = "http://127.0.0.1:" + stub.getPort();
        registry.add("tablestore.pc-dmp.endpoint", () -> endpoint);
        registry.add("tablestore.pc-dmp-b.endpoint", () -> endpoint);
    }
}
