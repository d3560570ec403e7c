/*
 * Supplies the OAuth2 implicit security scheme for the OpenAPI model. Each build resolves the
 * authorization URL, taking the OIDC configuration's authorization endpoint when a resolver is
 * present and yields one, and otherwise the OAuth2 property. It asserts that the URL and the
 * client id are non-null, then returns a scheme with that URL and the configured scopes.
 */
package digital.nedra.commons.starter.swagger.config.security.schema;

import digital.nedra.commons.starter.common.config.properties.OAuth2Properties;
import digital.nedra.commons.starter.common.config.properties.SwaggerProperties;
import digital.nedra.commons.starter.security.dto.OidcConfigurationDto;
import digital.nedra.commons.starter.security.service.OidcConfigurationResolver;
import digital.nedra.commons.starter.swagger.util.ScopeUtils;

import io.swagger.v3.oas.models.security.OAuthFlow;
import io.swagger.v3.oas.models.security.OAuthFlows;
import io.swagger.v3.oas.models.security.SecurityScheme;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class ImplicitSchema extends CustomSecuritySchema {

  private static final String CONFIG_FAILED_MSG = "Unable to config implicit flow security schema. ";
  private final OAuth2Properties oauth2Properties;
  private final OidcConfigurationResolver oidcConfigurationResolver;
  /**
   * Set by setUp just before build reads it; it holds the URL from the latest build.
   */
  private String authorizationUrl;

  protected ImplicitSchema(OAuth2Properties oauth2Properties,
      @Autowired(required = false) OidcConfigurationResolver oidcConfigurationResolver) {
    super(SwaggerProperties.SecuritySchemaFlow.IMPLICIT);
    this.oauth2Properties = oauth2Properties;
    this.oidcConfigurationResolver = oidcConfigurationResolver;
  }

  @Override
  public SecurityScheme build() {
    setUp();
    return new SecurityScheme()
      .name("IMPLICIT")
      .type(SecurityScheme.Type.OAUTH2)
      .description("Oauth2 implicit flow")
      .in(SecurityScheme.In.HEADER)
      .flows(new OAuthFlows()
        .implicit(new OAuthFlow()
          .authorizationUrl(authorizationUrl)
          .scopes(ScopeUtils.buildScopesFromConfig(oauth2Properties.getScopes()))));
  }

  private void setUp() {
    String authorizationUrlFromResource = oauth2Properties.getAuthorizationUrl();

    if (oidcConfigurationResolver != null) {
      // A present configuration whose authorization endpoint is null maps to empty, so the
      // property value is used instead.
      this.authorizationUrl = oidcConfigurationResolver.getOidcConfiguration()
          .map(OidcConfigurationDto::getAuthorizationEndpoint)
          .orElse(authorizationUrlFromResource);
    } else {
      this.authorizationUrl = authorizationUrlFromResource;
    }

    // Failure throws IllegalArgumentException with the prefix above, e.g. "Unable to config
    // implicit flow security schema. Authorization url is null."
    Assert.notNull(authorizationUrl, CONFIG_FAILED_MSG + "Authorization url is null.");
    Assert.notNull(oauth2Properties.getClientId(), CONFIG_FAILED_MSG + "ClientId is null.");
  }
}
