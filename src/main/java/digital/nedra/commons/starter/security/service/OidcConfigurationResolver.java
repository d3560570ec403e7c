/*
 * Fetches and parses the OpenID discovery document published under the given issuer, returning its
 * endpoints or an empty Optional when reading fails.
 */
package digital.nedra.commons.starter.security.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import digital.nedra.commons.starter.security.dto.OidcConfigurationDto;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class OidcConfigurationResolver {

  private static final String DISCOVERY_PATH = "/.well-known/openid-configuration";
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  private final String issuerUri;

  public Optional<OidcConfigurationDto> getOidcConfiguration() {
    try {
      // Any scheme java.net.URL can open works, including file:, and the document is fetched again
      // on every call.
      return Optional.of(OBJECT_MAPPER.readValue(new URL(issuerUri + DISCOVERY_PATH), OidcConfigurationDto.class));
    } catch (IOException e) {
      // Malformed URLs, unreachable hosts and unparseable JSON all surface as IOException, so they
      // are logged and turned into an empty result rather than thrown.
      log.warn("Unable to read OpenID configuration of {}: {}", issuerUri, e.getMessage());
      return Optional.empty();
    }
  }
}
