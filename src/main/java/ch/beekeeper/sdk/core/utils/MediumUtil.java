/*
 * Picks an image version of a Medium by size, and compares lists of media. Both pickers start from
 * getThumbnailNullVersion and walk the image versions. They replace the current pick whenever
 * isBetterMatch prefers the candidate.
 */
package ch.beekeeper.sdk.core.utils;

import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MediumVersion;

import java.util.Iterator;
import java.util.List;

public class MediumUtil {

    public static MediumVersion getBestVersionForWidth(Medium medium, int width) {
        // Width only: the height of a version is not compared.
        MediumVersion bestMatch = medium.getThumbnailNullVersion();
        for (MediumVersion version : medium.getImageVersions()) {
            if (isBetterMatch(width, bestMatch.getWidth(), version.getWidth())) {
                bestMatch = version;
            }
        }
        return bestMatch;
    }

    public static MediumVersion getBestVersion(Medium medium) {
        // With both minimums at Integer.MAX_VALUE, no version can be above them. Only the "bigger
        // while below min" rule applies, so the pick moves only to versions larger in both width
        // and height.
        return getBestVersion(medium, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public static MediumVersion getBestVersion(Medium medium, int minWidth, int minHeight) {
        List<MediumVersion> versions = medium.getImageVersions();
        MediumVersion bestMatch = medium.getThumbnailNullVersion();
        for (MediumVersion version : versions) {
            // Both dimensions must favour the candidate; a version that is better in width but
            // worse in height is skipped.
            if (isBetterMatch(minWidth, bestMatch.getWidth(), version.getWidth())
                    && isBetterMatch(minHeight, bestMatch.getHeight(), version.getHeight())) {
                bestMatch = version;
            }
        }

        return bestMatch;
    }

    // better if closer to min while still above it, or bigger while the best match is still below min
    private static boolean isBetterMatch(int min, int bestMatch, int current) {
        return (current < bestMatch && current > min) ||
               (current > bestMatch && bestMatch < min);
    }

    public static boolean containsFailedMedia(List<Medium> media) {
        for (Medium medium : media) {
            if (medium.isError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equal only when both lists have the same size and the same medium ids in the same order; no
     * other fields are compared.
     */
    public static boolean equals(List<Medium> currentMedia, List<Medium> newMedia) {
        if (newMedia.size() == currentMedia.size()) {
            Iterator<Medium> currentMediumIterator = currentMedia.iterator();
            Iterator<Medium> newMediumIterator = newMedia.iterator();

            Medium currentMedium;
            Medium newMedium;
            while (currentMediumIterator.hasNext() && newMediumIterator.hasNext()) {
                currentMedium = currentMediumIterator.next();
                newMedium = newMediumIterator.next();
                if (currentMedium.getId() != newMedium.getId()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
