#!/usr/bin/env bash
# Makes the picture of an EAN-13 barcode (ZXing's writer, on the app's class path), upright, for the
# start's `frame` step: stubs/barcode.sh 4901234567894 /tmp/tee.png
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/start.classpath ] || mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath >&2
src="$(mktemp -d)/Barcode.java"
cat > "$src" <<'EOF'
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class Barcode {
    public static void main(String[] args) throws Exception {
        BitMatrix bars = new EAN13Writer().encode(args[0], BarcodeFormat.EAN_13, 400, 600);
        BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, bars.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        ImageIO.write(image, "png", new File(args[1]));
    }
}
EOF
java -cp "$(cat target/start.classpath)" "$src" "$1" "$2"
