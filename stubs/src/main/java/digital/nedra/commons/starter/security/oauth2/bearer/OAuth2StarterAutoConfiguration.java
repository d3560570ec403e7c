// Stand-in for the OAuth2 bearer security starter, a separate library that is not available here.
// It only hands the swagger starter an OidcConfigurationResolver for the issuer in oauth2.issuer-uri.
package digital.nedra.commons.starter.security.oauth2.bearer;

import digital.nedra.commons.starter.security.service.OidcConfigurationResolver;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

@AutoConfiguration
public class OAuth2StarterAutoConfiguration {

  @Bean
  @ConditionalOnProperty("oauth2.issuer-uri")
  public OidcConfigurationResolver oidcConfigurationResolver(@Value("${oauth2.issuer-uri}") String issuerUri) {
    return new OidcConfigurationResolver(issuerUri);
  }
}
