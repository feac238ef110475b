package com.velreren.qyreact.lottie;

/**
 * Registers the Lottie animation view (LottieAnimationView) with React Native: lottie-react-native's
 * package, under the name the host registers.
 */
public class LottiePackage extends com.airbnb.android.react.lottie.LottiePackage {
}
