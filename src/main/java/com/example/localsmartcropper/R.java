package com.example.localsmartcropper;

public final class R {

    private R() {}

    public static final class attr {

        private attr() {}

        public static final int civAutoScanEnable = 2130968800;

        public static final int civGuideLineColor = 2130968801;

        public static final int civGuideLineWidth = 2130968802;

        public static final int civLineColor = 2130968803;

        public static final int civLineWidth = 2130968804;

        public static final int civMagnifierCrossColor = 2130968805;

        public static final int civMaskAlpha = 2130968806;

        public static final int civPointColor = 2130968807;

        public static final int civPointFillAlpha = 2130968808;

        public static final int civPointFillColor = 2130968809;

        public static final int civPointWidth = 2130968810;

        public static final int civShowEdgeMidPoint = 2130968811;

        public static final int civShowGuideLine = 2130968812;

        public static final int civShowMagnifier = 2130968813;
    }

    public static final class color {

        private color() {}

        public static final int crop_mask_color = 2131099911;
    }

    public static final class string {

        private string() {}

        public static final int app_name = 2131820716;
    }

    public static final class styleable {

        private styleable() {}

        // Styleable indices for CropImageView attributes
        public static final int CropImageView_civAutoScanEnable = 0;
        public static final int CropImageView_civGuideLineColor = 1;
        public static final int CropImageView_civGuideLineWidth = 2;
        public static final int CropImageView_civLineColor = 3;
        public static final int CropImageView_civLineWidth = 4;
        public static final int CropImageView_civMagnifierCrossColor = 5;
        public static final int CropImageView_civMaskAlpha = 6;
        public static final int CropImageView_civPointColor = 7;
        public static final int CropImageView_civPointFillAlpha = 8;
        public static final int CropImageView_civPointFillColor = 9;
        public static final int CropImageView_civPointWidth = 10;
        public static final int CropImageView_civShowEdgeMidPoint = 11;
        public static final int CropImageView_civShowGuideLine = 12;
        public static final int CropImageView_civShowMagnifier = 13;

        // CropImageView attributes array
        public static final int[] CropImageView = new int[] {
            2130968800, 2130968801, 2130968802, 2130968803, 2130968804,
            2130968805, 2130968806, 2130968807, 2130968808, 2130968809,
            2130968810, 2130968811, 2130968812, 2130968813
        };
    }
}
