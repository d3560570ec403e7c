/*
 * Supplies the OAuth2 authorization code security scheme for the OpenAPI model. Each build first
 * resolves the authorization and token URLs, preferring endpoints from the OIDC configuration
 * resolver and falling back to the OAuth2 properties. It then checks that both URLs and the client
 * id are set, and returns a scheme carrying those URLs and the configured scopes.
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
public class AuthorizationCodeSchema extends CustomSecuritySchema {

  private static final String CONFIG_FAILED_MSG = "Unable to config authorization code flow security schema.";
  private final OAuth2Properties oauth2Properties;
  private final OidcConfigurationResolver oidcConfigurationResolver;
  /**
   * Written by setUp and read by build, so build has to call setUp before it creates the scheme.
   */
  private String authorizationUrl;
  private String tokenUrl;

  protected AuthorizationCodeSchema(OAuth2Properties oauth2Properties,
      @Autowired(required = false) OidcConfigurationResolver oidcConfigurationResolver) {
    super(SwaggerProperties.SecuritySchemaFlow.AUTHORIZATION_CODE);
    this.oauth2Properties = oauth2Properties;
    this.oidcConfigurationResolver = oidcConfigurationResolver;
  }

  @Override
  public SecurityScheme build() {
    setUp();
    return new SecurityScheme()
      .name("AUTHORIZATION CODE")
      .type(SecurityScheme.Type.OAUTH2)
      .description("Oauth2 authorization code flow")
      .flows(new OAuthFlows()
        .authorizationCode(new OAuthFlow()
          .authorizationUrl(authorizationUrl)
          .tokenUrl(tokenUrl)
          .scopes(ScopeUtils.buildScopesFromConfig(oauth2Properties.getScopes()))));
  }

  private void setUp() {

    String authorizationUrlFromResource = oauth2Properties.getAuthorizationUrl();
    String tokenUrlFromResource = oauth2Properties.getTokenUrl();

    if (oidcConfigurationResolver != null) {
      // Optional.map yields empty when the endpoint getter returns null, so a discovered
      // configuration without this endpoint still falls back to the property value.
      this.authorizationUrl = oidcConfigurationResolver.getOidcConfiguration()
          .map(OidcConfigurationDto::getAuthorizationEndpoint)
          .orElse(authorizationUrlFromResource);
      this.tokenUrl = oidcConfigurationResolver.getOidcConfiguration()
          .map(OidcConfigurationDto::getTokenEndpoint)
          .orElse(tokenUrlFromResource);
    } else {
      this.authorizationUrl = authorizationUrlFromResource;
      this.tokenUrl = tokenUrlFromResource;
    }

    // Assert.notNull throws IllegalArgumentException, which fails the build and with it the
    // creation of the configurer bean that calls it.
    Assert.notNull(authorizationUrl, CONFIG_FAILED_MSG + "Authorization url is null.");
    Assert.notNull(tokenUrl, CONFIG_FAILED_MSG + "Token url is null.");
    Assert.notNull(oauth2Properties.getClientId(), CONFIG_FAILED_MSG + "ClientId is null.");
  }
}
