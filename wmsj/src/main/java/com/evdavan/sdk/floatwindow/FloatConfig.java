/*
 * Holds immutable settings for the floating window, built through the nested builder.
 * FloatServiceLauncher.startWithConfig later copies them field by field. The builder supplies
 * defaults, and only the small-view choice must be given up front.
 */
package com.evdavan.sdk.floatwindow;

public final class FloatConfig {

    private final AbstractFloatView.Direction direction;
    private final float directionY;
    private final boolean canAdsorbMove;
    private final boolean useSmallFloatView;

    /**
     * The constructor is private, so instances come only from FloatConfigBuilder.build(), which
     * passes in the builder's current field values.
     */
    private FloatConfig(FloatConfigBuilder builder) {
        this.direction = builder.direction;
        this.directionY = builder.directionY;
        this.canAdsorbMove = builder.canAdsorbMove;
        this.useSmallFloatView = builder.useSmallFloatView;
    }

    public AbstractFloatView.Direction getDirection() {
        return direction;
    }

    public float getDirectionY() {
        return directionY;
    }

    public boolean getCanAdsorbMove() {
        return this.canAdsorbMove;
    }

    public boolean getUseSmallFloatView() {
        return this.useSmallFloatView;
    }

    public static final class FloatConfigBuilder {

        private AbstractFloatView.Direction direction = AbstractFloatView.Direction.LEFT;
        /**
         * The vertical position defaults to 0.3. No range check is made here; the value is passed
         * on unchanged.
         */
        private float directionY = 0.3F;
        private boolean canAdsorbMove = true;
        private boolean useSmallFloatView = false;

        public FloatConfigBuilder(boolean useSmallFloatView) {
            this.useSmallFloatView = useSmallFloatView;
        }

        public FloatConfigBuilder setDirectionY(float directionY) {
            this.directionY = directionY;
            return this;
        }

        public FloatConfigBuilder setDirection(AbstractFloatView.Direction direction) {
            this.direction = direction;
            return this;
        }

        public FloatConfigBuilder setCanAdsorbMove(boolean canAdsorbMove) {
            this.canAdsorbMove = canAdsorbMove;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values, so later builder
         * changes do not alter configs already built.
         */
        public FloatConfig build() {
            return new FloatConfig(this);
        }
    }
}
