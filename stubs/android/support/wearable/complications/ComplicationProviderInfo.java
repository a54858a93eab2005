/*
 * Stand-in for ComplicationProviderInfo of the Wear OS support library, which no registry here
 * serves. The stand-in ProviderInfoRetriever finds no provider, so no instance is ever made.
 */
package android.support.wearable.complications;

/**
 * No getters here, unlike the library class.
 */
public class ComplicationProviderInfo {
}
