precision mediump float;
uniform sampler2D sTexture;
uniform float uAlpha;
varying vec2 vTexCoord;

void main() {
    // Bitmaps are uploaded premultiplied, so the whole colour scales with the alpha.
    gl_FragColor = texture2D(sTexture, vTexCoord) * uAlpha;
}
