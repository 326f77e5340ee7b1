package ru.evvetro.cms.ui.opengl.widgets;

import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;

/**
 * <code>GLAnimation</code> - анимация из нескольких кадров на одной текстуре
 * <p>
 * Поддерживается только такое расположение фрагментов анимации: <br>
 * 1 2 3 4 5 <br>
 * 6 7 8 9 0 <br>
 * 1 2 3 4 5 <br>
 * 6 7 8 9 0 <br>
 * <p/>
 * где <b>1</b> - кадр анимации, <b>0</b> - пустое место на текстуре.
 */
public class GLAnimation extends GLWidget {
    /**
     * количество колонок в спрайте с анимацией
     */
    private int cols = 1;
    /**
     * количество кадров в анимации
     */
    private int frames;
    /**
     * задержка до переключения следующего кадра анимации
     */
    private int delay;
    /**
     * количество тактов с последнего переключения
     */
    private int cycles;
    /**
     * текущий кадр
     */
    private int current = 0;
    /**
     * координаты первого кадра на текстуре
     */
    private GLRectangle firstFrameBounds;

    /**
     * Конструктор <code>GLAnimation</code> устанавливает родительский
     * <code>GLComposite</code> и <code>TextureModule</code>
     * с анимацией.<br>
     * Внимание! Чтобы задать ширину, длину и задержку перехода, необходимо вызвать <code>setAnimationParameters</code>
     * 
     * @param parent родительский <code>GLComposite</code>
     * @param texture спрайт анимации
     */
    public GLAnimation(GLComposite parent, TextureModule texture) {
        // Only attaches the texture. firstFrameBounds stays null until setAnimationParameters is
        // called, so render draws nothing before then.
        super(parent);
        setTextureModule(texture);
    }

    /**
     * настройки анимации: колонки, задержка, длина, первый кадр
     * 
     * @param cols количество колонок в спрайте с анимацией
     * @param frames количество кадров в анимации
     * @param firstFrameBounds координаты первого кадра на текстуре
     * @param delay задержка до переключения следующего кадра анимации
     */
    public void setAnimationParameters(int cols, int frames, GLRectangle firstFrameBounds, int delay) {
        // Resets current and cycles, so new parameters always restart from the first frame with a
        // full delay. cols must not be zero when frames is above 1, or current % cols throws
        // ArithmeticException.
        this.cols = cols;
        this.frames = frames;
        this.delay = delay;
        textureBounds = firstFrameBounds;
        this.current = 0;
        this.cycles = 0;
        this.firstFrameBounds = firstFrameBounds;
    }

    /**
     * Переопределение метода рендера с поддержкой анимации
     * 
     * @param ms количество миллисекунд с последнего рендера
     * @param absoluteBounds координаты и размер объекта в системе владельца
     */
    @Override
    protected void render(int ms, GLRectangle absoluteBounds) {
        // Hidden or unconfigured animations return before counting, so they neither draw nor
        // advance.
        if (firstFrameBounds == null) {
            return;
        }

        if (!visible) {
            return;
        }

        // анимация
        if (cycles != delay) {
            // The frame switches once every delay + 1 renders. With delay 2, cycles goes 0, 1, 2,
            // and the next render switches the frame. The timing counts render calls; ms is not
            // used.
            cycles++;
        }
        else {
            cycles = 0;
            goToNextFrame();
        }

        super.render(ms, absoluteBounds);
    }

    /**
     * переключение текущего кадра анимации
     */
    private void goToNextFrame() {
        // для одиночных картинок и когда остановлена текущая анимация
        if (frames == 0) {
            // Returning here also keeps the modulo below from dividing by zero.
            return;
        }

        // Example with cols 3 and frames 7: index 0 takes the first frame. Indexes 1 and 2 step
        // one width right. Indexes 3 and 6 return to the first column x and step one height down.
        if (current == 0) {
            textureBounds = firstFrameBounds;
        }
        else if ((current % cols) == 0) {
            textureBounds.x = firstFrameBounds.x;
            textureBounds.y = textureBounds.y + textureBounds.height;
        }
        else {
            textureBounds.x = textureBounds.x + textureBounds.width;
        }
        setTextureBounds(textureBounds);

        // переключение на следующий кадр по кругу
        current = (current + 1) % frames;
    }

    /**
     * Переопределение метода обработки переходов анимации: перерисовывает
     * поверхность окна рендера
     */
    @Override
    public void timerEvent() {
        // Redraws on every timer tick while shown, since the frame counter only advances inside
        // render.
        super.timerEvent();

        // перерисовка на переключение кадра анимации
        if (visible && textureModule != null) {
            // перерисовка метода рендера
            swtControl.updateGL();
        }

    }
}
