precision mediump float;
uniform sampler2D sTexture;
uniform sampler2D sMaskTexture;
uniform float uAlpha;
uniform float uRadius;
uniform vec2 uCenter;
varying vec2 vTexCoord;
varying vec2 vMaskTexCoord;
varying vec2 vPosition;

void main() {
    // Only what lies within the radius of the centre is shown, weighted by the mask's alpha.
    if (distance(vPosition, uCenter) > uRadius) {
        discard;
    }
    gl_FragColor = texture2D(sTexture, vTexCoord) * texture2D(sMaskTexture, vMaskTexCoord).a * uAlpha;
}
