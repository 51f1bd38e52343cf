// Stand-in for the skydoves Medal animation (not served here): MedalAnimation and its Builder,
// with the members its one caller (PhotoUnhideActivity) uses.
package com.skydoves.medal;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/** Turns the view `turn` times per run around its X and Y axes through its centre, seen in perspective. */
public class MedalAnimation extends Animation {
    /** How far the eye is from the view, in pixels (as android.graphics.Camera places it: 8 inches of 72). */
    private static final float DEPTH = 576f;
    private final float degreeX;
    private final float degreeY;
    private float centerX;
    private float centerY;

    private MedalAnimation(Builder builder) {
        float turns = builder.direction == 1 ? builder.turn : -builder.turn;
        degreeX = builder.degreeX * turns;
        degreeY = builder.degreeY * turns;
        setDuration(builder.speed);
        setRepeatCount(builder.loop);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        double x = Math.toRadians(degreeX * interpolatedTime);
        double y = Math.toRadians(degreeY * interpolatedTime);
        float sinX = (float) Math.sin(x), cosX = (float) Math.cos(x);
        float sinY = (float) Math.sin(y), cosY = (float) Math.cos(y);
        // A point (px, py, 0) turned about X, then about Y, then projected from the eye at DEPTH.
        Matrix matrix = t.getMatrix();
        matrix.setValues(new float[]{cosY, sinX * sinY, 0, 0, cosX, 0, -sinY / DEPTH, sinX * cosY / DEPTH, 1});
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    /** Direction 1 turns one way, any other the other way; speed is in ms per run. */
    public static class Builder {
        private int direction = 1;
        private int degreeX;
        private int degreeY;
        private int speed;
        private int turn = 1;
        private int loop;

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setDegreeX(int degreeX) {
            this.degreeX = degreeX;
            return this;
        }

        public Builder setDegreeY(int degreeY) {
            this.degreeY = degreeY;
            return this;
        }

        public Builder setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        public Builder setTurn(int turn) {
            this.turn = turn;
            return this;
        }

        public Builder setLoop(int loop) {
            this.loop = loop;
            return this;
        }

        public MedalAnimation build() {
            return new MedalAnimation(this);
        }
    }
}
