// Stand-in for AE2's Actionable: MODULATE really performs an operation, SIMULATE only reports it.
package appeng.api.storage;

public enum Actionable {
    MODULATE, SIMULATE
}
