uniform mat4 uMVPMatrix;
attribute vec3 aPosition;
attribute vec2 aTexCoord;
attribute vec2 aMaskTexCoord;
varying vec2 vTexCoord;
varying vec2 vMaskTexCoord;
varying vec2 vPosition;

void main() {
    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
    vTexCoord = aTexCoord;
    vMaskTexCoord = aMaskTexCoord;
    vPosition = aPosition.xy;
}
