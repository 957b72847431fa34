/*
 * Starts a JDK HttpServer on an ephemeral loopback port before each test and stops it after. A
 * single handler records each request body under its path and answers from the answers map. Tests
 * put answers first, call a REST client, then decode the recorded request with the same mapper, or
 * check which exception an error status raises.
 */
package com.melmetra.login.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melmetra.login.SupportedLocale;
import com.melmetra.login.auth.Credential;
import com.melmetra.login.auth.LoginHandlerFactory;
import com.melmetra.login.auth.LoginServerType;
import com.melmetra.login.rest.xpro.CreateSessionError;
import com.melmetra.login.rest.xpro.CustomerLoginRestClient;
import com.melmetra.login.rest.xpro.UserRealmConflictException;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The REST clients against a local server that reads and writes the DTOs with the same JSON
 * provider as the client (Jackson with JAXB annotations).
 */
class LoginRestClientTest {

    /**
     * A String body is sent as text/html. Any other body is serialized to JSON.
     */
    private record Answer(int status, Object body) {
    }

    /**
     * The mapper comes from JacksonJaxbJsonProvider, so JAXB annotations on the DTOs apply on the
     * server side as they do for the client.
     */
    private final ObjectMapper json = new JacksonJaxbJsonProvider().locateMapper(Object.class, MediaType.APPLICATION_JSON_TYPE);
    private final Map<String, Answer> answers = new HashMap<>();
    /**
     * Requests are keyed by path only, so a second request to the same path replaces the first
     * body.
     */
    private final Map<String, byte[]> requests = new HashMap<>();
    private HttpServer server;
    private String baseUrl;

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.put(exchange.getRequestURI().getPath(), exchange.getRequestBody().readAllBytes());
            // Paths without a prepared answer get 404 with an empty body.
            Answer answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Answer(404, ""));
            boolean html = answer.body() instanceof String;
            byte[] body = html ? ((String) answer.body()).getBytes(StandardCharsets.UTF_8) : json.writeValueAsBytes(answer.body());
            exchange.getResponseHeaders().set("Content-Type", html ? "text/html" : "application/json");
            // A length of -1 tells HttpServer that there is no body. A length of 0 would mean a
            // chunked body of unknown length.
            exchange.sendResponseHeaders(answer.status(), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The base URL has no trailing slash, and requests arrive under paths such as
        // "/clientloader/logininfo".
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void loginInfoRoundTrip() throws Exception {
        LoginInfoResponse answer = new LoginInfoResponse();
        answer.setServerType(LoginServerType.MELMETRA_SERVER_TYPE);
        answer.setLoginProtocolVersion(1);
        answer.setServerVersion("7.1");
        answer.setPatchCheckCode(2);
        answer.setClientMinimalVersion("7.0.0.0");
        answer.setClientMaximalVersion("7.9.0.0");
        answers.put("/clientloader/logininfo", new Answer(200, answer));

        LoginInfoResponse info = new LoginRestClient(baseUrl, null).getLoginInfo(true, "de_DE");

        LoginInfoRequest request = json.readValue(requests.get("/clientloader/logininfo"), LoginInfoRequest.class);
        // The recorded request is decoded and compared field by field with the arguments and the
        // values the client adds itself. These include the supported protocols and locales and
        // this JVM's java.version.
        assertEquals(List.of(true, "de_DE", LoginHandlerFactory.SUPPORTED_LOGIN_PROTOCOLS, SupportedLocale.getSupportedLocaleStrings(), System.getProperty("java.version")),
                List.of(request.isLoaderUpdatable(), request.getSelectedLocale(), request.getSupportedLoginProtocols(), request.getSupportedLocales(), request.getClientSystemInfo().getJavaVersion()));
        assertEquals(List.of(LoginServerType.MELMETRA_SERVER_TYPE, 1, "7.1", 2, "7.0.0.0", "7.9.0.0"),
                List.of(info.getServerType(), info.getLoginProtocolVersion(), info.getServerVersion(), info.getPatchCheckCode(), info.getClientMinimalVersion(), info.getClientMaximalVersion()));
    }

    @Test
    void loginInfoNotFoundWithoutSoapPageIsServerError() {
        // /clientloader/logininfo answers 404 by default and /soap is mapped to 404 too. The test
        // expects ServerException when both are missing.
        answers.put("/soap", new Answer(404, ""));

        assertThrows(ServerException.class, () -> new LoginRestClient(baseUrl, null).getLoginInfo(true, "de_DE"));
    }

    /**
     * Each case pairs an HTTP status and an error code in the body with the exception expected.
     * For example, 400 with code -5 gives UserRealmConflictException, and 503 with code 0 gives
     * ServiceUnavailableException.
     */
    static Stream<Arguments> createSessionFailures() {
        return Stream.of(Arguments.of(400, -5, UserRealmConflictException.class),
                Arguments.of(503, 0, ServiceUnavailableException.class));
    }

    @ParameterizedTest
    @MethodSource("createSessionFailures")
    void createSessionFailureBecomesException(int status, int errorCode, Class<? extends Throwable> expected) {
        // The body is a CreateSessionError object, so it goes out as JSON with the given status.
        answers.put("/clientloader/login/createSession", new Answer(status, error(errorCode)));

        assertThrows(expected, this::createSession);
    }

    private void createSession() throws Exception {
        // The call arguments are fixed, so only the prepared server answer varies between cases.
        new CustomerLoginRestClient(baseUrl, null)
                .createSession("login-1", Credential.createPasswordCredential("anna", "secret"), "key", Locale.GERMANY);
    }

    /**
     * Only the error code is set, so every other field keeps its default in the JSON sent.
     */
    private static CreateSessionError error(int errorCode) {
        CreateSessionError error = new CreateSessionError();
        error.setErrorCode(errorCode);
        return error;
    }
}
