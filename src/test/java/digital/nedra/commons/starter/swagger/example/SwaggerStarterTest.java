/*
 * Starts the example application on a random port with varying command-line settings, then reads
 * the generated OpenAPI documents, the Swagger UI config and the initializer script over HTTP.
 * Each test builds its own context through builder(), and the get helpers run and close it.
 * Passing spring.config.name=none stops the application's own configuration files from loading.
 * JsonPath expressions pick individual scheme flows out of the returned JSON.
 */
package digital.nedra.commons.starter.swagger.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.jayway.jsonpath.JsonPath;

import digital.nedra.commons.starter.security.oauth2.bearer.OAuth2StarterAutoConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.web.client.RestTemplate;

@ExtendWith(OutputCaptureExtension.class)
class SwaggerStarterTest {

  /**
   * The scheme name contains a space, so it needs bracket notation, while IMPLICIT can use dot
   * notation.
   */
  private static final String AUTHORIZATION_CODE = "$.components.securitySchemes['AUTHORIZATION CODE'].flows.authorizationCode";
  private static final String IMPLICIT = "$.components.securitySchemes.IMPLICIT.flows.implicit";

  @Test
  void documentCarriesBothSchemesFromSettings() {
    // No extra arguments are passed, so every expected value below comes from the application's
    // own configuration.
    String apiDocs = get(builder(), "/v3/api-docs");

    // Each scope maps to itself as its description.
    assertThat(JsonPath.<Map<String, Object>>read(apiDocs, AUTHORIZATION_CODE)).containsEntry(
        "authorizationUrl", "http://localhost:8180/realms/example/protocol/openid-connect/auth")
      .containsEntry("tokenUrl", "http://localhost:8180/realms/example/protocol/openid-connect/token")
      .containsEntry("scopes", Map.of("openid", "openid", "profile", "profile"));
    assertThat(JsonPath.<Map<String, Object>>read(apiDocs, IMPLICIT)).containsEntry(
        "authorizationUrl", "http://localhost:8180/realms/example/protocol/openid-connect/auth")
      .containsEntry("scopes", Map.of("openid", "openid", "profile", "profile"));
    // Top-level security requirements must name both schemes in exactly this order.
    assertThat(JsonPath.<List<Map<String, Object>>>read(apiDocs, "$.security")).flatMap(Map::keySet)
      .containsExactly("AUTHORIZATION CODE", "IMPLICIT");
  }

  @Test
  void apiGroupHoldsAllowedPathsAndSwaggerUiIsFilled() {
    // One context serves all three requests, unlike get(builder), which starts and stops a context
    // per call.
    try (var context = builder().run()) {
      // The API group keeps only paths matching the allowed patterns, so /internal/status must be
      // absent.
      assertThat(JsonPath.<Map<String, Object>>read(get(context, "/v3/api-docs/API"), "$.paths"))
        .containsOnlyKeys("/api/greeting");
      assertThat(get(context, "/v3/api-docs/swagger-config")).contains("\"name\":\"API\"");
      // The client secret must not reach the browser script, while the client id and a space scope
      // separator go to initOAuth.
      assertThat(get(context, "/swagger-ui/swagger-initializer.js")).doesNotContain("example-secret")
        .contains("ui.initOAuth(\n{\"clientId\":\"example-client\",\"scopeSeparator\":\" \"})");
    }
  }

  @Test
  void schemesTakeUrlsFromDiscoveryDocument(@TempDir Path issuer) throws IOException {
    // Builds the directory a file: issuer URI points at, so the resolver reads this file instead
    // of a network endpoint.
    Files.createDirectories(issuer.resolve(".well-known"));
    // The extra issuer field checks that unknown properties are ignored.
    Files.writeString(issuer.resolve(".well-known/openid-configuration"),
      "{\"issuer\":\"x\",\"authorization_endpoint\":\"http://idp/auth\",\"token_endpoint\":\"http://idp/token\"}");

    String apiDocs = get(builder("--oauth2.issuer-uri=file:" + issuer), "/v3/api-docs");
    assertThat(JsonPath.<String>read(apiDocs, AUTHORIZATION_CODE + ".authorizationUrl")).isEqualTo("http://idp/auth");
    assertThat(JsonPath.<String>read(apiDocs, AUTHORIZATION_CODE + ".tokenUrl")).isEqualTo("http://idp/token");
    assertThat(JsonPath.<String>read(apiDocs, IMPLICIT + ".authorizationUrl")).isEqualTo("http://idp/auth");

    // The discovery file is absent here, so the read fails and the configured authorization URL is
    // used instead.
    String fallback = get(builder("--oauth2.issuer-uri=file:" + issuer.resolve("missing")), "/v3/api-docs");
    assertThat(JsonPath.<String>read(fallback, IMPLICIT + ".authorizationUrl"))
      .isEqualTo("http://localhost:8180/realms/example/protocol/openid-connect/auth");
  }

  @Test
  void noFlowListedGivesNoSecurity(CapturedOutput output) {
    // Skipping the configuration files leaves the flow list empty.
    String apiDocs = get(builder("--spring.config.name=none"), "/v3/api-docs");

    assertThat(apiDocs).doesNotContain("securitySchemes", "\"security\"");
    assertThat(output).contains("Oauth2 starter is enable, but swagger ui auth flow is empty.");
  }

  @Test
  void missingSettingRefusesStart() {
    // Each case leaves out one required setting, and start-up must fail with the stated root cause
    // message.
    assertThatThrownBy(() -> builder("--spring.config.name=none", "--swagger.security.flows=AUTHORIZATION_CODE",
        "--oauth2.authorization-url=http://idp/auth", "--oauth2.token-url=http://idp/token").run())
      .hasRootCauseMessage("Unable to config authorization code flow security schema.ClientId is null.");
    assertThatThrownBy(() -> builder("--spring.config.name=none", "--swagger.security.flows=IMPLICIT",
        "--oauth2.client-id=example-client").run())
      .hasRootCauseMessage("Unable to config implicit flow security schema. Authorization url is null.");
  }

  @Test
  void startsWithoutSecurityStarter(CapturedOutput output) {
    // Hiding the class and excluding the auto-configuration make the security starter look absent
    // from the classpath.
    var classLoader = new FilteredClassLoader(OAuth2StarterAutoConfiguration.class);
    String apiDocs = get(builder("--spring.autoconfigure.exclude=" + OAuth2StarterAutoConfiguration.class.getName())
      .resourceLoader(new DefaultResourceLoader(classLoader)), "/v3/api-docs");

    assertThat(output).contains("Starter: swagger-starter started");
    assertThat(apiDocs).contains("/api/greeting").doesNotContain("securitySchemes");
  }

  private static SpringApplicationBuilder builder(String... args) {
    // Port 0 makes the server pick a free port, and the caller's arguments are added as further
    // properties.
    return new SpringApplicationBuilder(ExampleApplication.class).properties("server.port=0").properties(args);
  }

  private static String get(SpringApplicationBuilder builder, String path) {
    // The context closes once the response is read, so each call pays a full application start-up.
    try (var context = builder.run()) {
      return get(context, path);
    }
  }

  private static String get(ConfigurableApplicationContext context, String path) {
    // The port actually chosen for server.port=0 is published in this environment property.
    String port = context.getEnvironment().getProperty("local.server.port");
    // A non-2xx response makes RestTemplate throw, which fails the test.
    return new RestTemplate().getForObject("http://localhost:" + port + path, String.class);
  }
}
