/*
 * Runs the whole service in Spring Boot against a PostgreSQL test database and a GreenMail SMTP
 * server on a dynamic port, and drives it only over HTTP through MockMvc. Before each test both
 * config tables are wiped. Two enabled senders, main and accounts, are then stored for client
 * shop, and init is called so the service builds its senders from those rows. Tests then send mail
 * or edit config and check the JSON replies and the mail GreenMail received. lastSender maps a
 * received mail back to its sender by the From address.
 */
package com.fs.service.email;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fs.service.email.app.ESApplication;
import com.fs.service.email.repository.EmailConfigRepository;
import com.fs.service.email.repository.SenderServiceConfigRepository;
import com.fs.service.email.repository.models.EmailConfigModel;
import com.fs.service.email.repository.models.SenderServiceConfigModel;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.net.ServerSocket;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The datasource points at a local PostgreSQL database, which these tests need running. Its tables
 * are shared state that each test resets.
 */
@SpringBootTest(classes = ESApplication.class,
        properties = "spring.datasource.url=jdbc:postgresql://localhost:5432/email_service_test")
@AutoConfigureMockMvc
class EmailControllerTest {

    /**
     * The config and clients endpoints each take GET, POST and DELETE with a JSON body holding
     * only a header.
     */
    static final String CONFIG = "/service/v1/email/service/config";
    static final String CLIENTS = "/service/v1/email/service/email/clients";

    /** "secret-pw" encrypted under the default secret with the README's openssl command. */
    static final String PASSWORD = "IMgIt9saX1uWYa6R8cB2SN==";

    /**
     * Each stored sender logs in as its own account with the password that PASSWORD decrypts to,
     * so both base accounts are configured here.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(GreenMailConfiguration.aConfig()
            .withUser("main@example.test", "main@example.test", "secret-pw")
            .withUser("accounts@example.test", "accounts@example.test", "secret-pw"));

    @Autowired
    MockMvc mockMvc;

    @Autowired
    EmailConfigRepository emailConfigRepository;

    @Autowired
    SenderServiceConfigRepository senderServiceConfigRepository;

    int smtpPort;

    @BeforeEach
    void senders() throws Exception {
        // Read before each test because the port is dynamic, so stored sender rows always point at
        // the live server.
        smtpPort = greenMail.getSmtp().getPort();
        // Both tables are cleared and the base senders recreated, so every test starts from the
        // same two senders whatever earlier tests stored.
        senderServiceConfigRepository.deleteAll();
        emailConfigRepository.deleteAll();
        sender("main", smtpPort, true, "shop");
        sender("accounts", smtpPort, true, "shop");
        // Without this, the service would keep the senders built from the previous test's rows.
        initClients();
    }

    /**
     * Stores an enabled or disabled SMTP row whose login is serviceName at the test domain.
     * clientIds is the plain stored string of allowed clients. lastSender relies on mail from a
     * sender carrying this same address.
     */
    void sender(String serviceName, int port, boolean enabled, String clientIds) {
        emailConfigRepository.save(EmailConfigModel.builder().serviceName(serviceName).protocol("smtp").auth(true).enabled(enabled)
                .host("localhost").port(port).userName(serviceName + "@example.test").password(PASSWORD).clientIds(clientIds).build());
    }

    void initClients() throws Exception {
        // Asserting success makes a failed rebuild stop the test at this point.
        mockMvc.perform(get("/service/v1/email/init/clients")).andExpect(jsonPath("$.success").value(true));
    }

    ResultActions call(MockHttpServletRequestBuilder request, String body) throws Exception {
        return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(body));
    }

    ResultActions send(String header) throws Exception {
        // A minimal valid request: one recipient, a subject and a plain body, with the given
        // header JSON spliced in.
        return call(post("/service/v1/email/send"), "{\"header\":" + header + ",\"to\":[\"a@example.test\"],\"subject\":\"Hi\",\"plainText\":\"plain\"}");
    }

    /** The sender of the last mail received, by its From address. */
    String lastSender() throws Exception {
        // The last array entry is the most recent mail. With nothing received, the index is -1 and
        // the test fails with an exception.
        MimeMessage[] messages = greenMail.getReceivedMessages();
        return ((InternetAddress) messages[messages.length - 1].getFrom()[0]).getAddress().replace("@example.test", "");
    }

    @Test
    void healthAndDocs() throws Exception {
        // Checks the health text, the OpenAPI title, and that the Swagger UI page is served.
        mockMvc.perform(get("/service/v1/email/health")).andExpect(content().string("Email service up"));
        mockMvc.perform(get("/v3/api-docs")).andExpect(jsonPath("$.info.title").value("Email Service API"));
        mockMvc.perform(get("/swagger-ui/index.html")).andExpect(status().isOk());
    }

    @Test
    void sendsToEveryRecipientWithBothBodies() throws Exception {
        // Two to recipients, one cc and both bodies, sent through main, which lists shop.
        call(post("/service/v1/email/send"), "{\"header\":{\"clientId\":\"shop\",\"serviceName\":\"main\"},\"to\":[\"a@example.test\",\"b@example.test\"],"
                + "\"cc\":[\"c@example.test\"],\"subject\":\"Hi\",\"plainText\":\"plain\",\"htmlContent\":\"<b>html</b>\"}")
                .andExpect(jsonPath("$.success").value(true));
        MimeMessage[] messages = greenMail.getReceivedMessages();
        // GreenMail stores one copy per delivered recipient, so two to plus one cc gives three
        // messages, each with the full headers.
        assertThat(messages).hasSize(3);
        assertThat(messages[0].getSubject()).isEqualTo("Hi");
        assertThat(messages[0].getRecipients(Message.RecipientType.TO)).extracting(Object::toString).containsExactly("a@example.test", "b@example.test");
        assertThat(messages[0].getRecipients(Message.RecipientType.CC)).extracting(Object::toString).containsExactly("c@example.test");
        // Both bodies present means a multipart/alternative message with a text part and an HTML
        // part.
        assertThat(GreenMailUtil.getWholeMessage(messages[0])).contains("multipart/alternative", "text/plain", "plain", "text/html", "<b>html</b>");
        assertThat(lastSender()).isEqualTo("main");
    }

    @Test
    void initClientsPicksUpANewSender() throws Exception {
        // The row exists but the service has not been reinitialised, so the first send is not
        // found.
        sender("later", smtpPort, true, "blog");
        send("{\"clientId\":\"blog\",\"serviceName\":\"later\"}").andExpect(status().isNotFound());
        initClients();
        // GreenMail needs this account for the new sender's login, since it is not among the
        // extension's configured users.
        greenMail.setUser("later@example.test", "secret-pw");
        send("{\"clientId\":\"blog\",\"serviceName\":\"later\"}").andExpect(jsonPath("$.success").value(true));
        assertThat(lastSender()).isEqualTo("later");
    }

    @Test
    void factoryResolvesServiceGroupAndDefaultSender() throws Exception {
        // Shop gets main as its default and a billing group pointing at accounts. The group map is
        // stored as a JSON string.
        senderServiceConfigRepository.save(SenderServiceConfigModel.builder().clientId("shop").defaultSender("main")
                .emailGroup("{\"billing\":\"accounts\"}").build());
        // A disabled sender that still lists shop.
        sender("off", smtpPort, false, "shop");
        initClients();
        // An explicit serviceName that the client may use is taken directly.
        send("{\"clientId\":\"shop\",\"serviceName\":\"accounts\"}").andExpect(status().isOk());
        assertThat(lastSender()).isEqualTo("accounts");
        // A known group resolves to its mapped sender.
        send("{\"clientId\":\"shop\",\"groupName\":\"billing\"}").andExpect(status().isOk());
        assertThat(lastSender()).isEqualTo("accounts");
        // An unknown group falls back to the default sender instead of failing.
        send("{\"clientId\":\"shop\",\"groupName\":\"unknown\"}").andExpect(status().isOk());
        assertThat(lastSender()).isEqualTo("main");
        // With neither a service nor a group, the default sender is used.
        send("{\"clientId\":\"shop\"}").andExpect(status().isOk());
        assertThat(lastSender()).isEqualTo("main");
        // Naming a disabled sender is not found even though it lists shop.
        send("{\"clientId\":\"shop\",\"serviceName\":\"off\"}").andExpect(status().isNotFound());
        // blog is not in main's client list, so naming main is not found.
        send("{\"clientId\":\"blog\",\"serviceName\":\"main\"}").andExpect(status().isNotFound());
    }

    @Test
    void unknownClientAndUnreachableSenderAnswerFailure() throws Exception {
        // nobody has no config row and names no sender, so nothing resolves. The error body
        // carries success false and the code's name.
        send("{\"clientId\":\"nobody\"}").andExpect(status().isNotFound())
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.code").value("NO_SERVICE_FOUND"));
        // Binding port 0 takes a free port, and closing it at once leaves nothing listening there,
        // so a connection to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            sender("closed", socket.getLocalPort(), true, "shop");
        }
        initClients();
        // Resolution succeeds and the failure comes from the mail exchange, so the code is
        // UNABLE_TO_SEND, not NO_SERVICE_FOUND.
        send("{\"clientId\":\"shop\",\"serviceName\":\"closed\"}")
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.code").value("UNABLE_TO_SEND"));
    }

    @Test
    void serviceConfigSetsDefaultSenderAndGroups() throws Exception {
        String shop = "{\"header\":{\"clientId\":\"shop\"}}";
        // A config call with no clientId. The test checks nothing about its reply.
        call(post(CONFIG), "{\"header\":{\"serviceName\":\"accounts\"}}");
        // No groupName, so main becomes shop's default sender.
        call(post(CONFIG), "{\"header\":{\"clientId\":\"shop\",\"serviceName\":\"main\"}}").andExpect(jsonPath("$.success").value(true));
        call(get(CONFIG), shop).andExpect(jsonPath("$.data.defaultSender").value("main"));
        // billing has no group yet, so the send falls back to main.
        send("{\"clientId\":\"shop\",\"groupName\":\"billing\"}").andExpect(status().isOk());
        assertThat(lastSender()).isEqualTo("main");
        // With a groupName, the same endpoint maps billing to accounts and leaves the default
        // alone.
        call(post(CONFIG), "{\"header\":{\"clientId\":\"shop\",\"groupName\":\"billing\",\"serviceName\":\"accounts\"}}");
        call(get(CONFIG), shop).andExpect(jsonPath("$.data.emailGroup.billing").value("accounts"));
        send("{\"clientId\":\"shop\",\"groupName\":\"billing\"}").andExpect(status().isOk());
        assertThat(lastSender()).isEqualTo("accounts");
        // Deleting with a groupName drops only that entry, so main stays the default.
        call(delete(CONFIG), "{\"header\":{\"clientId\":\"shop\",\"groupName\":\"billing\"}}");
        call(get(CONFIG), shop).andExpect(jsonPath("$.data.emailGroup.billing").doesNotExist())
                .andExpect(jsonPath("$.data.defaultSender").value("main"));
        // Deleting without a groupName removes the whole row, after which GET is not found.
        call(delete(CONFIG), shop);
        call(get(CONFIG), shop).andExpect(status().isNotFound()).andExpect(jsonPath("$.code").value("NO_SERVICE_FOUND"));
    }

    @Test
    void emailClientsAddsListsAndRemovesAClient() throws Exception {
        // blog is not yet on accounts; POST adds it to that sender's client list.
        String blog = "{\"header\":{\"clientId\":\"blog\",\"serviceName\":\"accounts\"}}";
        call(post(CLIENTS), blog).andExpect(jsonPath("$.success").value(true));
        // The set now holds the seeded shop and the new blog, in no fixed order.
        call(get(CLIENTS), blog).andExpect(jsonPath("$.data", containsInAnyOrder("shop", "blog")));
        // The API update reinitialises the senders, so blog can send through accounts straight
        // away without a separate init call.
        send("{\"clientId\":\"blog\",\"serviceName\":\"accounts\"}").andExpect(status().isOk());
        assertThat(lastSender()).isEqualTo("accounts");
        // Removing blog takes away its right to use accounts, so its next send is not found.
        call(delete(CLIENTS), blog);
        call(get(CLIENTS), blog).andExpect(jsonPath("$.data", containsInAnyOrder("shop")));
        send("{\"clientId\":\"blog\",\"serviceName\":\"accounts\"}").andExpect(status().isNotFound());
    }

    @Test
    void configOfUnknownClientOrSenderIsNotFound() throws Exception {
        // Deleting config for a client without a row is not found, not a silent success.
        call(delete(CONFIG), "{\"header\":{\"clientId\":\"nobody\"}}").andExpect(status().isNotFound());
        // Adding a client to a sender name with no row fails with NO_SERVICE_FOUND.
        call(post(CLIENTS), "{\"header\":{\"clientId\":\"shop\",\"serviceName\":\"nothing\"}}")
                .andExpect(status().isNotFound()).andExpect(jsonPath("$.code").value("NO_SERVICE_FOUND"));
    }

    @Test
    void removingASendersLastClientKeepsOtherSendsWorking() throws Exception {
        // shop is main's only client, so this leaves main with no clients.
        call(delete(CLIENTS), "{\"header\":{\"clientId\":\"shop\",\"serviceName\":\"main\"}}");
        // The emptied client list comes back absent rather than as an empty array.
        call(get(CLIENTS), "{\"header\":{\"serviceName\":\"main\"}}").andExpect(jsonPath("$.data").doesNotExist());
        send("{\"clientId\":\"shop\",\"serviceName\":\"main\"}").andExpect(status().isNotFound());
        // accounts keeps its own client list, so shop still sends through it.
        send("{\"clientId\":\"shop\",\"serviceName\":\"accounts\"}").andExpect(status().isOk());
    }
}
