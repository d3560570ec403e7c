/*
 * Builds the OpenAPI model and the Swagger UI OAuth settings, but only when the OAuth2 bearer
 * starter's auto-configuration class is on the classpath. The constructor indexes the injected
 * security schemas by flow, then at once assembles the OpenAPI model from the flows listed in the
 * Swagger properties. The bean methods hand out that prebuilt model, one path-filtered API group,
 * and the UI OAuth properties with the client id filled in. Because the model is built in the
 * constructor, each configured schema's build and its checks run when this bean is created.
 */
package digital.nedra.commons.starter.swagger.config;

import static java.util.function.Function.identity;
import static java.util.stream.Collectors.toCollection;
import static java.util.stream.Collectors.toMap;

import digital.nedra.commons.starter.common.config.properties.OAuth2Properties;
import digital.nedra.commons.starter.common.config.properties.SwaggerProperties;
import digital.nedra.commons.starter.common.config.properties.SwaggerProperties.SecuritySchemaFlow;
import digital.nedra.commons.starter.swagger.config.security.schema.CustomSecuritySchema;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springdoc.core.models.GroupedOpenApi;
import org.springdoc.core.properties.SwaggerUiOAuthProperties;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@ConditionalOnClass(name = "digital.nedra.commons.starter.security.oauth2.bearer.OAuth2StarterAutoConfiguration")
@Configuration
@Slf4j
public class SwaggerOAuth2BearerConfigurer {

  private final OAuth2Properties oauth2Properties;
  private final SwaggerProperties swaggerProperties;
  /**
   * Keyed by each schema's own flow; toMap throws IllegalStateException if two schemas report the
   * same flow.
   */
  private final Map<SecuritySchemaFlow, CustomSecuritySchema> securitySchemasMap;
  private final OpenAPI openApiConfig;

  public SwaggerOAuth2BearerConfigurer(OAuth2Properties oauth2Properties,
                                       SwaggerProperties swaggerProperties,
                                       Set<CustomSecuritySchema> securitySchemas) {
    this.oauth2Properties = oauth2Properties;
    this.swaggerProperties = swaggerProperties;
    this.securitySchemasMap = securitySchemas.stream().collect(toMap(CustomSecuritySchema::getFlow, identity()));
    // Must stay after the field assignments above, since the build reads both property objects and
    // the schema map.
    this.openApiConfig = buildOpenApiConfig();
  }

  @Bean
  public OpenAPI getOpenApiConfig() {
    return openApiConfig;
  }

  @Bean
  public GroupedOpenApi adminApi() {
    return GroupedOpenApi.builder()
      .group("API")
      .pathsToMatch(swaggerProperties.getAllowedPaths())
      .build();
  }

  @Bean
  @Primary
  public SwaggerUiOAuthProperties swaggerUiOAuthProperties(SwaggerUiOAuthProperties properties) {
    properties.setClientId(oauth2Properties.getClientId());
    properties.setScopeSeparator(" ");
    return properties;
  }

  private OpenAPI buildOpenApiConfig() {

    var securitySchemeList = getSelectedSchemes();
    var openApi = new OpenAPI();

    if (!securitySchemeList.isEmpty()) {
      var components = new Components();
      securitySchemeList.forEach(scheme -> components.addSecuritySchemes(scheme.getName(), scheme));

      // Each requirement names one scheme with a single list item equal to that name; entries in
      // the security array are alternatives, so any one scheme satisfies it.
      List<SecurityRequirement> securityRequirements = securitySchemeList.stream()
        .map(SecurityScheme::getName)
        .map(schema -> new SecurityRequirement().addList(schema, schema))
          .collect(toCollection(ArrayList::new));
      openApi.components(components)
        .security(securityRequirements);

      securitySchemeList.forEach(scheme -> log.info("Security schema {} is added.", scheme.getName()));
    } else {
      log.warn("Oauth2 starter is enable, but swagger ui auth flow is empty.");
    }

    return openApi;
  }

  private List<SecurityScheme> getSelectedSchemes()   {
    // Schemes follow the configured flow order, e.g. flows [IMPLICIT, AUTHORIZATION_CODE] give
    // IMPLICIT then AUTHORIZATION CODE, and each lookup calls that schema's build.
    return swaggerProperties.getSecurity().getFlows().stream()
        .map(securitySchemasMap::get)
        .map(CustomSecuritySchema::build)
        .toList();
  }
}
