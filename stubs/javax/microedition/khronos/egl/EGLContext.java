/*
 * Stand-in for the GPU, which no test machine has. It replaces android-all's EGLContext on the test
 * class path (Robolectric loads javax.* classes from there and cannot shadow them): getEGL() hands
 * out a plain Java EGL10 whose contexts give a GL10/GL11 that draws nothing but keeps what a run can
 * read back: frames swapped, triangles and bound textures of the last frame, live texture names and
 * the size and colour of each uploaded texture.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.google.android.gles_jni.EGLContextImpl;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class EGLContext {
    /** Attribute ids of a config: red, green, blue, alpha, depth and stencil sizes, and its id. */
    private static final int[] ATTRIBUTES = { 12324, 12323, 12322, 12321, 12325, 12326, 12328 };
    /** The configs the display offers, as values in ATTRIBUTES order. */
    private static final int[][] CONFIGS = { { 5, 6, 5, 0, 16, 0, 1 }, { 8, 8, 8, 8, 24, 8, 2 }, { 8, 8, 8, 0, 16, 0, 3 } };

    private static final EGL10 EGL = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[] { EGL10.class }, (proxy, method, args) -> egl(method.getName(), args));
    private static final GL GPU = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> gl(method, args));

    private static int frames;
    private static int triangles;
    private static int lastFrameTriangles;
    private static Set<Integer> textures = new TreeSet<>();
    private static Set<Integer> lastFrameTextures = new TreeSet<>();
    private static final Set<Integer> liveTextures = new TreeSet<>();
    private static final Map<Integer, String> uploads = new HashMap<>();
    private static int nextTexture = 1;
    private static int boundTexture;

    public static EGL getEGL() {
        return EGL;
    }

    public abstract GL getGL();

    public static GL gpu() {
        return GPU;
    }

    private static final class Config extends EGLConfig {
        final int[] values;

        Config(int[] values) {
            this.values = values;
        }

        int get(int attribute) {
            for (int i = 0; i < ATTRIBUTES.length; i++) {
                if (ATTRIBUTES[i] == attribute) {
                    return this.values[i];
                }
            }
            return -1;
        }
    }

    /** EGL10: configs are matched as EGL does, each size asked for being a minimum. */
    private static synchronized Object egl(String name, Object[] args) {
        switch (name) {
        case "eglGetDisplay":
            return new EGLDisplay() { };
        case "eglInitialize":
            ((int[]) args[1])[0] = 1;
            ((int[]) args[1])[1] = 0;
            return true;
        case "eglChooseConfig":
            int[] spec = (int[]) args[1];
            EGLConfig[] configs = (EGLConfig[]) args[2];
            int count = 0;
            for (int[] values : CONFIGS) {
                Config config = new Config(values);
                boolean matches = true;
                for (int i = 0; spec[i] != EGL10.EGL_NONE; i += 2) {
                    matches &= config.get(spec[i]) >= spec[i + 1];
                }
                if (matches && configs != null && count < (Integer) args[3]) {
                    configs[count] = config;
                }
                count += matches ? 1 : 0;
            }
            ((int[]) args[4])[0] = configs == null ? count : Math.min(count, (Integer) args[3]);
            return true;
        case "eglGetConfigAttrib":
            int value = args[1] instanceof Config ? ((Config) args[1]).get((Integer) args[2]) : -1;
            ((int[]) args[3])[0] = Math.max(value, 0);
            return value >= 0;
        case "eglCreateContext":
            return new EGLContextImpl(1L);
        case "eglCreateWindowSurface":
            return new EGLSurface() { };
        case "eglSwapBuffers":
            frames++;
            lastFrameTriangles = triangles;
            lastFrameTextures = textures;
            triangles = 0;
            textures = new TreeSet<>();
            return true;
        case "eglGetError":
            return EGL10.EGL_SUCCESS;
        default:
            return true;
        }
    }

    /** GL10/GL11: texture names and draws are kept; every other call is taken and ignored. */
    private static synchronized Object gl(Method method, Object[] args) {
        switch (method.getName()) {
        case "glGenTextures":
            for (int i = 0; i < (Integer) args[0]; i++) {
                ((int[]) args[1])[(Integer) args[2] + i] = nextTexture;
                liveTextures.add(nextTexture++);
            }
            break;
        case "glDeleteTextures":
            for (int i = 0; i < (Integer) args[0]; i++) {
                liveTextures.remove(((int[]) args[1])[(Integer) args[2] + i]);
            }
            break;
        case "glBindTexture":
            boundTexture = (Integer) args[1];
            break;
        case "glDrawElements":
            triangles += (Integer) args[1] / 3;
            textures.add(boundTexture);
            break;
        default:
            break;
        }
        Class<?> type = method.getReturnType();
        return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
    }

    /** GLUtils.texImage2D (through its shadow): the bitmap's size and first pixel, for the bound texture. */
    public static synchronized void upload(int width, int height, int color) {
        uploads.put(boundTexture, width + "x" + height + String.format(" #%06x", color & 0xffffff));
    }

    public static synchronized int frames() {
        return frames;
    }

    public static synchronized int lastFrameTriangles() {
        return lastFrameTriangles;
    }

    public static synchronized Set<Integer> lastFrameTextures() {
        return new TreeSet<>(lastFrameTextures);
    }

    public static synchronized Set<Integer> liveTextures() {
        return new TreeSet<>(liveTextures);
    }

    /** Width x height and colour of each uploaded texture, by texture name. */
    public static synchronized Map<Integer, String> uploads() {
        return new HashMap<>(uploads);
    }

    public static synchronized void reset() {
        frames = triangles = lastFrameTriangles = 0;
        textures.clear();
        lastFrameTextures.clear();
        liveTextures.clear();
        uploads.clear();
    }
}
