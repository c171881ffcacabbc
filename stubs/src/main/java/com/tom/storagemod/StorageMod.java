// Stand-in for Tom's Simple Storage's mod class (com.tom.storagemod.StorageMod); SourceTomsStorage only checks that it loads.
package com.tom.storagemod;

public class StorageMod {
}
