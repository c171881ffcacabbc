// Stand-in for AE2's action source (appeng.api.networking.security.IActionSource): who performs a storage operation.
package appeng.api.networking.security;

public interface IActionSource {
}
