package com.yf.smart.weloopx.module.base.widget.chartview;

import android.graphics.Path;
import android.graphics.Shader;

    /**
     * Helper class to store some paths with a shared shader
     */
    public class ShadedPaths {

        public Shader shader;
        public Path fillPath;
        public Path strokePath;

        public ShadedPaths(Shader shader, Path fillPath, Path strokePath) {
            this.shader = shader;
            this.fillPath = fillPath;
            this.strokePath = strokePath;
        }
    }
