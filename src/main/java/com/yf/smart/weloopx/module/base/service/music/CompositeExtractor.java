/*
 * Chooses an extractor for a music broadcast. extract walks the list in insertion order, hands the
 * intent to the first extractor whose accepts returns true, and returns null if none does. The
 * composite itself accepts every intent.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CompositeExtractor extends MusicExtractor {

    private List<MusicExtractor> extractors = new ArrayList<>();
    public CompositeExtractor() {
        extractors.add(new KugouExtractor());
        extractors.add(new KuwoExtractor());
        extractors.add(new DefaultExtractor());
        extractors.add(new DuomiExtractor());

    }
    @Override
    public MusicInfo extract(Intent intent) {
        for (MusicExtractor extractor : extractors) {
            if (extractor.accepts(intent)) {
                return extractor.extract(intent);
            }
        }
        return null;
    }

    @Override
    public boolean accepts(Intent intent) {
        return true;
    }
}
